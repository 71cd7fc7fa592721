/*
 * Declares an empty final class with no fields, constants or methods.
 */
package com.velretia.sdk.login;

public final class LoginConstants {
}
