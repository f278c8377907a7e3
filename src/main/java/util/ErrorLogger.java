package util;

public class ErrorLogger {

    public static void log(String message) {
        System.err.println(message);
    }

    public static void log(Exception e) {
        System.err.println(e);
    }

    public static void logException(Exception e) {
        e.printStackTrace();
    }
}
