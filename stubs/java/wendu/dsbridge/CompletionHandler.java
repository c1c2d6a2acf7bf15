package wendu.dsbridge;

/**
 * Stand-in for DSBridge's CompletionHandler (library not served): the answer a bridge method gives
 * back to the page. complete(value) calls the page's callback with the value.
 */
public interface CompletionHandler<T> {
    void complete(T retValue);
}
