package sharex

/** The loader's own listener on its requests' events: it keeps the last failure it heard. */
class LoaderListener : ErrorListener()
