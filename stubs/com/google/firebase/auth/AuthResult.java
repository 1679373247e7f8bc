/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that needs Google's
 * servers: a plain stand-in that keeps its accounts in memory for this process. What a successful sign-in or registration answers.
 */
package com.google.firebase.auth;

public class AuthResult {
}
