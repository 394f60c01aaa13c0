// Stand-in for Instamojo's Errors: the kinds of failure an order request can report.
package com.instamojo.android.models;

public class Errors {
    public static class ConnectionError extends Exception {
    }

    public static class ServerError extends Exception {
    }

    public static class AuthenticationError extends Exception {
    }

    public static class ValidationError extends Exception {
        private final boolean validTransactionID, validEmail, validAmount;

        public ValidationError(boolean validTransactionID, boolean validEmail, boolean validAmount) {
            this.validTransactionID = validTransactionID;
            this.validEmail = validEmail;
            this.validAmount = validAmount;
        }

        public boolean isValidTransactionID() {
            return validTransactionID;
        }

        public boolean isValidEmail() {
            return validEmail;
        }

        public boolean isValidAmount() {
            return validAmount;
        }
    }
}
