/*
 * Checked IOException subtype that carries only a message, so IOException handlers also catch it.
 */
package com.telbevo.app.android.encrypt;

import java.io.IOException;

public class CEFormatException extends IOException
{
    public CEFormatException(String s)
    {
        super(s);
    }
}
