package app.shared.core.listeners;

/**
 * Marks the screen that the SMS Retriever's OTP is pushed to.
 */
public interface OtpListener {
}
