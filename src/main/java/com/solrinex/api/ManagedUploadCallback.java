/*
 * Joins every step's callback plus progress, so one user object receives each stage of a managed
 * upload.
 */
package com.solrinex.api;

public interface ManagedUploadCallback extends AuthenticateCallback, GetIdCallback, GetLastByteCallback, UploadCallback, ProgressCallback
{
}
