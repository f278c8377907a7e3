package api;

public interface ApiListener {

    void onRequestSuccess(String requestID, Object object);

    void onRequestError(String requestID, Object object);

    void onRequestCancelled(String requestID, Object object);
}
