package applock;

/** Receives what the user enters on a lock view: every change, and the finished entry. */
public interface PasswordListener {
    void onInputPassword(String password);

    void onPasswordConfirm(String password);
}
