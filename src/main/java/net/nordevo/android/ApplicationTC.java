/*
 * Application subclass that keeps a static reference to itself and installs MultiDex while
 * attaching its base context. In onCreate it stores the application context, builds a Socket.IO
 * client for a URL read from a system property with a default, and registers handlers for the
 * "Other" and "Search" events. It then sets up Paper storage.
 */
package net.nordevo.android;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import io.paperdb.Paper;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;

import net.nordevo.android.util.MainUtil;

public class ApplicationTC extends Application {
  private static ApplicationTC instance;
  private Context context;
  private Socket socket;
  private IO.Options opts;

  public ApplicationTC() {
    // getInstance returns null until the framework has constructed this object.
    instance = this;
  }

  public static ApplicationTC getInstance() {
    return instance;
  }

  public Context getContext() {
    return context;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();

    // The client uses an 8000 ms timeout and its own new manager, and tries to reconnect up to 10
    // times at a 1000 ms delay.
    opts = new IO.Options();
    opts.timeout = 8000;
    opts.forceNew = true;
    opts.reconnectionDelay = 1000;
    opts.reconnectionAttempts = 10;

    try {
      socket = IO.socket(System.getProperty("api.url", "https://api.calls.example"), opts);
      socket.on("Other", new MainUtil.onReturnOther());
      socket.on("Search", new MainUtil.onReturnSearch());
    } catch (URISyntaxException e) {
      throw new RuntimeException(e);
    }

    Paper.init(this);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }

  public Socket getSocket() {
    return socket;
  }
}
