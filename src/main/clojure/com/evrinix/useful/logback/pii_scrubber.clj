(ns com.evrinix.useful.logback.pii-scrubber
  "The functions behind com.evrinix.useful.logback.PiiScrubber. The class calls each one that
  is bound here and falls back to JsonLayout for every other method."
  (:import (com.evrinix.useful.logback PiiScrubber)
           (java.util LinkedHashMap Map)))

(defn -init
  "The state field is final, so it holds an atom: the names of the fields to scrub and the
  memento that stands in place of their values."
  []
  [[] (atom {:fields #{} :memento nil})])

(defn -setField
  "Adds one field name. Logback calls this once for each <field> element."
  [^PiiScrubber this field]
  (swap! (.state this) update :fields conj field))

(defn -setMemento
  [^PiiScrubber this memento]
  (swap! (.state this) assoc :memento memento))

(defn- scrub!
  "Puts memento in place of the value of each of the fields that m holds."
  [^Map m fields memento]
  (doseq [field fields :when (.containsKey m field)]
    (.put m field memento)))

(defn -addCustomDataToJsonMap
  "JsonLayout calls this last, with the map that is about to be formatted. A nested map (the
  mdc entries) is the event's own, so it is scrubbed in a copy that takes its place."
  [^PiiScrubber this ^Map m event]
  (let [{:keys [fields memento]} @(.state this)]
    (scrub! m fields memento)
    (doseq [[k v] (vec m) :when (instance? Map v)]
      (.put m k (doto (LinkedHashMap. ^Map v) (scrub! fields memento))))))
