/*
 * Runs one HTTP exchange for the request object held in a, on a thread lowered to Android's
 * background priority (10). It sends a GET when a carries no body bytes in f_3 and otherwise a
 * POST of those bytes. A 200 response body is passed to a.a(byte[]), and then c.c().a(this.a) and
 * c.c().d() are called. Any failure is passed to a.a(Exception) and rethrown unchecked through
 * sneakyThrow, and f() aborts whatever request b holds.
 */
package com.igexin.push.f.a;

import android.os.Process;

import com.igexin.a.a.b.c;
import com.igexin.a.a.d.d;

import java.io.ByteArrayInputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class a_2 extends d
{
  /**
   * Holds the request in flight so f() can abort it from a separate call; it stays null until a_()
   * builds one.
   */
  public HttpRequestBase b;
  public HttpClient c_3;
  public b a;

  public a_2(b params)
  {
    super(0);
    this.a = params;
  }

  public void f()
  {
    super.f();
    // Skipped when a_() has not yet created a request.
    if (this.b != null)
      this.b.abort();
    this.c_3 = null;
  }

  public void d()
  {
    this.n = true;
  }

  public final int b()
  {
    return -2147483639;
  }

  protected void e()
  {
  }

  public final void a_()
  {
    try
    {
      super.a_();
      Process.setThreadPriority(10);
      // Nothing is sent without a request object and a URL string in e_3.
      if ((this.a == null) || (this.a.e_3 == null))
        return;
      this.c_3 = new DefaultHttpClient();
      HttpResponse response;
      try
      {
        if (this.a.f_3 == null)
        {
          this.b = new HttpGet(URI.create(this.a.e_3));
          response = this.c_3.execute((HttpGet)this.b);
        }
        else
        {
          HttpPost post = new HttpPost(URI.create(this.a.e_3));
          this.b = post;
          ByteArrayInputStream stream = new ByteArrayInputStream(this.a.f_3);
          // The byte count is passed so the entity has a fixed content length.
          post.setEntity(new InputStreamEntity(stream, this.a.f_3.length));
          response = this.c_3.execute(post);
        }
      }
      catch (Exception e)
      {
        this.a.a(e);
        throw e;
      }
      // Any status other than 200 counts as a failure, and the body is left unread.
      if (response.getStatusLine().getStatusCode() != 200)
      {
        Exception e = new Exception("Http response code is : " + response.getStatusLine().getStatusCode());
        this.a.a(e);
        throw e;
      }
      try
      {
        this.a.a(EntityUtils.toByteArray(response.getEntity()));
        c.c().a(this.a);
        c.c().d();
      }
      catch (Exception e)
      {
        this.a.a(e);
        throw e;
      }
    }
    catch (Throwable thrown)
    {
      // Every throwable, checked ones included, leaves a_() as it was thrown, without a throws
      // clause.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
