package com.alrario.util;

import android.Manifest;

/**
 * Permission groups the screens ask for. Inviting friends reads the contacts.
 */
public class PermissionConstants {
    public static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    public static final String[] readContactsPermissions = CONTACTS_PERMISSIONS;
}
