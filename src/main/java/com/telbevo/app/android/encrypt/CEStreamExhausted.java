package com.telbevo.app.android.encrypt;

import java.io.IOException;

/**
 * This exception is thrown when there are no more bytes
 * to decode into the OutputStream.
 *
 */
public class CEStreamExhausted extends IOException
{
}
