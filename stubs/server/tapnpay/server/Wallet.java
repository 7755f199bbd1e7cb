package tapnpay.server;

import com.google.gson.JsonObject;

/**
 * Part of the wallet server replacement (stubs/): what the bill and bus parts ask of the server's accounts and
 * ledger. WalletServer's account store implements it.
 */
public interface Wallet {
    /** Throws ApiError when the mobile number is unknown or the card PIN is not that account's. */
    void checkPin(String mobile, String pin) throws ApiError;

    /** The account's balance. */
    double balance(String mobile) throws ApiError;

    /**
     * Debits amount + fee + tax from the account and records one ledger row of that type ("BILL PAYMENT", "TICKET"),
     * with the row fields in {@code row} added to it; returns the new HostTxnId. Throws ApiError when the balance is
     * short.
     */
    String debit(String mobile, String type, double amount, double fee, double tax, JsonObject row) throws ApiError;
}
