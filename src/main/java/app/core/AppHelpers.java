/*
 * Gathers unrelated helpers and single-method interface implementations: deep-link routing,
 * digit-only integer parsing, coroutine debug strings, toolbar title lookup, a task continuation,
 * a dependency factory and a clock. The route method carries most of the logic: it reads the
 * intent's URI, checks the scheme against UrlRouter.SCHEMES, picks a LinkType by scheme and host,
 * and for web schemes rewrites the intent's data before storing the spec. The class has no
 * instance fields, so the five static instances hold no state. The only shared mutation is route
 * changing the intent and SpecIntent its caller passes in.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import kotlin.collections.ArraysKt;

import com.fsn.cauly.R;
import com.google.android.gms.internal.measurement.z8;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import components.DependencyContainer;
import components.InstanceFactory;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.intent.IntentRouter;
import app.intent.SpecIntent;
import app.intent.SpecKey;

import kotlin.Result;
import kotlin.ResultKt;

import java.util.List;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.scheduling.TaskContext;

import logging.ErrorLogger;

import measurement.ConfigSource;
import measurement.FlagRegistry;

import app.nav.UrlRouter;
import app.nav.UrlRouter.LinkType;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import time.Clock;

public class AppHelpers implements
    IntentRouter,
    ConfigSource,
    TaskContext,
    SuccessContinuation,
    Clock,
    InstanceFactory {
  /**
   * For a ContinuationImpl this returns the continuation its interceptor wrapped; a null
   * intercepted value ends in a NullPointerException from checkNotNull. Any other continuation is
   * returned unchanged.
   */
  public static final Continuation unwrapResult(Continuation result) {
    if (result instanceof ContinuationImpl) {
      Continuation intercepted = ((ContinuationImpl) result).intercepted();
      if (intercepted == null) {
        Intrinsics.checkNotNull(null);
        throw null;
      }
      return intercepted;
    }
    return result;
  }

  /**
   * Only ASCII digit strings parse: "042" gives 42, while "-5", "1.0", "" and null give 0. A digit
   * string past Integer.MAX_VALUE, such as "99999999999", passes the regex, but parseInt throws
   * NumberFormatException, which is caught here, printed, and turned into 0.
   */
  public static int parseIntOrZero(String string) {
    try {
      if (string == null
          || string.equals("")
          || !string.matches("^[0-9]+$")) {
        return 0;
      } else {
        return Integer.parseInt(string);
      }

    } catch (Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  @Override
  public long now() {
    return System.currentTimeMillis();
  }

  /**
   * Uses the identity hash, not any overridden hashCode, so distinct objects that are equal still
   * differ; an identity hash of 255 gives "ff".
   */
  public static final String identityHex(Object obj) {
    return Integer.toHexString(System.identityHashCode(obj));
  }

  @Override
  public int getTaskMode() {
    return 0;
  }

  @Override
  public Object fetchConfig() {
    List registered = FlagRegistry.flags;
    return z8.b.a().h();
  }

  /** Maps the intent's URI scheme and host to the screen spec it should open. */
  @Override
  public SpecIntent route(Context context, Intent intent, SpecIntent specIntent) {
    ErrorLogger.log(new Object[] {"--     intent parsing!"});
    final Uri uri = intent.getData();

    // An intent with no data gives a null URI and so a null scheme, which returns specIntent
    // unchanged.
    final String scheme = uri != null ? uri.getScheme() : null;
    // Schemes missing from UrlRouter.SCHEMES leave specIntent, including its existing spec,
    // untouched; only listed schemes reach the assignment at the end.
    if (scheme == null || !ArraysKt.contains(UrlRouter.SCHEMES, scheme)) {
      return specIntent;
    }

    // Any listed scheme or host not matched below ends with spec UNKNOWN written into specIntent.
    SpecKey spec = SpecKey.UNKNOWN;
    if (Intrinsics.areEqual(scheme, "sbscnbc")) {
      // scheme = "sbscnbc"
      final String host = uri != null ? uri.getHost() : null;
      final String path = uri != null ? uri.getPath() : null;
      final List<String> pathSegments = uri != null ? uri.getPathSegments() : null;
      final String lastPathSegment = uri != null ? uri.getLastPathSegment() : null;
      // Host matching is exact and case-sensitive, so "Main" falls through to UNKNOWN.
      if (host != null && host.equals("main")) {
        final LinkType linkType = LinkType.MAIN;
        spec = linkType.spec;
      } else if (host != null && host.equals("push")) {
        final LinkType linkType = LinkType.PUSH;
        spec = linkType.spec;
      } else if (host != null && host.equals("webview")) {
        final String isDialog = uri.getQueryParameter("isDialog");
        final LinkType linkType = (isDialog != null ? isDialog.equals("true") : false)
            ? LinkType.WEBVIEW_DIALOG
            : LinkType.WEBVIEW;
        spec = linkType.spec;
      } else if (host != null && host.equals("externalapp")) {
        final LinkType linkType = LinkType.EXTERNAL_APP;
        spec = linkType.spec;
      } else if (host != null && host.equals("settings")) {
        final LinkType linkType = LinkType.SETTINGS;
        spec = linkType.spec;
      } else {
        spec = SpecKey.UNKNOWN;
      }
    } else if (Intrinsics.areEqual(scheme, "kakaolink")) {
      final String host = uri != null ? uri.getHost() : null;
      final String path = uri != null ? uri.getPath() : null;
      final List<String> pathSegments = uri != null ? uri.getPathSegments() : null;
      final String lastPathSegment = uri != null ? uri.getLastPathSegment() : null;

      // Every URI under this scheme maps to EXTERNAL_APP, whatever its host or path.
      final LinkType linkType = LinkType.EXTERNAL_APP;
      spec = linkType.spec;
    } else if (Intrinsics.areEqual(scheme, "https")) {
      final String host = uri != null ? uri.getHost() : null;

      if (host != null && !TextUtils.isEmpty(host)) {
        final String originalUrl = uri.toString();
        final String newUrl =
            UrlRouter.buildWebviewUri(originalUrl, false);
        // The full original URL is read before the data is replaced, and the caller's intent now
        // carries the webview URI built from it.
        intent.setData(Uri.parse(newUrl));

        final LinkType linkType = LinkType.WEBVIEW;
        spec = linkType.spec;
      } else {
        spec = SpecKey.UNKNOWN;
      }

    } else if (Intrinsics.areEqual(scheme, "http")) {
      // Same handling as the https branch, with the URL kept in its original http form inside the
      // built URI.
      final String host = uri != null ? uri.getHost() : null;

      if (host != null && !TextUtils.isEmpty(host)) {
        final String originalUrl = uri.toString();
        final String newUrl =
            UrlRouter.buildWebviewUri(originalUrl, false);
        intent.setData(Uri.parse(newUrl));

        final LinkType linkType = LinkType.WEBVIEW;
        spec = linkType.spec;
      } else {
        spec = SpecKey.UNKNOWN;
      }
    } else {
      spec = SpecKey.UNKNOWN;
    }

    // The SpecIntent passed in is changed in place and returned, not copied.
    specIntent.spec = spec;
    return specIntent;
  }

  /**
   * Scans only the toolbar's direct children and returns the first TextView whose text matches by
   * content, with null-safe TextUtils.equals; it returns null when no child matches.
   */
  public static TextView findTextView(Toolbar toolbar, CharSequence title) {
    for (int i = 0; i < toolbar.getChildCount(); i++) {
      View view = toolbar.getChildAt(i);
      if (view instanceof TextView) {
        TextView textView = (TextView) view;
        if (TextUtils.equals(textView.getText(), title)) {
          return textView;
        }
      }
    }
    return null;
  }


  /**
   * Standard Base64 order: index 0 is 'A', 26 is 'a', 52 is '0', 62 is '+' and 63 is '/'.
   */
  public static final byte[] BASE64_ALPHABET =
      new byte[] {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','+','/'};


  /**
   * Both arguments are ignored; the class has no fields for them.
   */
  public AppHelpers(Matcher matcher, CharSequence input) {

  }


  /**
   * A DispatchedContinuation supplies its own string. Others give "toString@hex", and if their
   * toString throws, the result falls back to the class name, as in "com.example.Foo@1a2b".
   */
  public static final String safeToString(Continuation coroutine) {
    if(coroutine instanceof DispatchedContinuation) {
      return coroutine.toString();
    } else {
      Object result;
      try {
        StringBuilder sb = new StringBuilder();
        sb.append(coroutine);
        sb.append('@');
        sb.append(identityHex(coroutine));
        result = sb.toString();
      } catch (Throwable e) {
        // The Throwable is wrapped as a Result.Failure, so the check below can tell it apart from
        // a built string.
        result = ResultKt.createFailure(e);
      }

      if(result instanceof Result.Failure) {
        result = coroutine.getClass().getName() + '@' + identityHex(coroutine);
      }

      return (String)result;
    }
  }

  public AppHelpers() {
  }

  /**
   * These instances share no state and can be used interchangeably.
   */
  public static final AppHelpers firstInstance = new AppHelpers();
  public static final AppHelpers secondInstance = new AppHelpers();
  public static final AppHelpers thirdInstance = new AppHelpers();

  /**
   * Indexes into a TypedArray obtained with this array follow this order, so reordering entries
   * shifts every index that reads it.
   */
  public static final int[] coordinatorAttrs = {R.attr.keylines, R.attr.statusBarBackground};
  /**
   * Index 0 is the platform's layout_gravity, and the rest come from the library's own attributes;
   * the same ordering rule applies.
   */
  public static final int[] layoutAttrs = {
      android.R.attr.layout_gravity,
      R.attr.layout_anchor,
      R.attr.layout_anchorGravity,
      R.attr.layout_behavior,
      R.attr.layout_dodgeInsetEdges,
      R.attr.layout_insetEdge,
      R.attr.layout_keyline
  };
  public static final AppHelpers fourthInstance = new AppHelpers();
  public static final AppHelpers fifthInstance = new AppHelpers();

  /** Passes the bundle on, unless it carries the "google.messenger" key. */
  @Override
  public Task then(Object value) {
    Bundle bundle = (Bundle) value;
    // A null bundle stays null. Tasks.forResult returns a task that has already completed, so
    // later continuations run without waiting.
    return Tasks.forResult(bundle != null && bundle.containsKey("google.messenger") ? null : bundle);
  }

  @Override
  public Object create(DependencyContainer container) {
    // Hands the container to the registrar's component lambda, which builds the instance.
    return FirebaseMessagingRegistrar._lambda$getComponents$0$FirebaseMessagingRegistrar(container);
  }

  @Override
  public void afterTask() {
  }
}
