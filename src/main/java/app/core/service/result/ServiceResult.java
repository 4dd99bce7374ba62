package app.core.service.result;

public class ServiceResult<T> {
    public boolean success;
    public T data;
    public String message;

    public ServiceResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }
}
