package sharex

/** Something that can be told apart by its own kind. */
interface Identifiable<T>
