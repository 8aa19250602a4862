/*
 * Callback a host implements to open the account with the given id.
 */
package lt.cyriza.manopiniginelt;

public interface AccountInterface {
    void openAccount(int account);
}
