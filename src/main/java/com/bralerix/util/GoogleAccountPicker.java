/*
 * Builds the intent for the system account chooser, choosing between the two AccountManager
 * overloads by API level; createAccountPickerIntent passes its arguments unchanged to
 * newChooseAccountIntent.
 */
package com.bralerix.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's account chooser; the picked account comes back in the result's "authAccount".
 */
public class GoogleAccountPicker {

    /**
     * The deprecation warning is suppressed for the older eight-argument overload, which is called
     * below API 26.
     */
    @SuppressWarnings("deprecation")
    public static Intent newChooseAccountIntent(Account selectedAccount, List<Account> allowableAccounts,
            String[] allowableAccountTypes, String descriptionOverrideText, String addAccountAuthTokenType,
            String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes,
                    descriptionOverrideText, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
        }
        // Below API 26 the overload takes an ArrayList and an alwaysPromptForAccount flag, so the
        // list is copied into an ArrayList (null stays null) and false is passed, which lets the
        // chooser skip its screen when only one account qualifies.
        return AccountManager.newChooseAccountIntent(selectedAccount,
                allowableAccounts == null ? null : new ArrayList<>(allowableAccounts), allowableAccountTypes,
                false, descriptionOverrideText, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }

    public static Intent createAccountPickerIntent(Account selectedAccount, List<Account> allowableAccounts,
            String[] allowableAccountTypes, String descriptionOverrideText, String addAccountAuthTokenType,
            String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes,
                descriptionOverrideText, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
