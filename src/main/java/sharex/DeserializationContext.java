package sharex;

/**
 * Empty interface passed to JsonDeserializer.deserialize; it declares no methods.
 */
public interface DeserializationContext {
}
