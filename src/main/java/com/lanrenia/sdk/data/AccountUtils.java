/*
 * Keeps remembered accounts with their passwords as one LinkedHashMap in CacheHelper, in save
 * order, and reads them back newest first. Each save copies the map, moves the account to the end
 * and stores the copy through CacheHelper.put, which also rewrites the disk file once the cache
 * directory is known.
 */
package com.lanrenia.sdk.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 已保存的账号。Account to password, kept in CacheHelper under SAVED_ACCOUNTS, oldest first; the
 * last entry is the account saved most recently.
 */
public class AccountUtils {
    private static final String KEY_ACCOUNTS = "SAVED_ACCOUNTS";

    private static LinkedHashMap<String, String> getAccounts() {
        LinkedHashMap<String, String> accounts = CacheHelper.get(KEY_ACCOUNTS);
        return accounts == null ? new LinkedHashMap<String, String>() : accounts;
    }

    public static void saveAccount(String username, String password) {
        // The copy leaves the cached map untouched until put replaces it as a whole.
        LinkedHashMap<String, String> accounts = new LinkedHashMap<>(getAccounts());
        // Removing the account first moves a re-saved account to the end: saving b into {a,b,c}
        // gives {a,c,b}.
        accounts.remove(username);
        // A null password is stored as "", the same answer getPassword gives for an unknown
        // account.
        accounts.put(username, password == null ? "" : password);
        CacheHelper.put(KEY_ACCOUNTS, accounts);
    }

    /**
     * 账号列表，最近保存的在前
     */
    public static List<String> getAccountList() {
        List<String> list = new ArrayList<>(getAccounts().keySet());
        // Reversing puts the most recent first, so stored {a,c,b} is listed as [b,c,a].
        Collections.reverse(list);
        return list;
    }

    public static String getPassword(String account) {
        String password = getAccounts().get(account);
        return password == null ? "" : password;
    }

    public static String getLastAccount() {
        List<String> list = getAccountList();
        // Returns "" when no account has been saved.
        return list.isEmpty() ? "" : list.get(0);
    }
}
