package sharex;

/**
 * Context passed to JsonSerializer.serialize; it declares no methods.
 */
public interface JsonSerializationContext {
}
