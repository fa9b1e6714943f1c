/*
 * Assembles response and status messages from a BillingResult and plain ints. buildResponse gets a
 * builder from o2_2.interface__2() and a nested status builder from w2_2.else__2(). It fills the
 * status from billingResult.volatile__2(), billingResult.finally__2() and responseCode, attaches
 * it, then sets method. abstract__2() finishes each builder, and its result is cast to the
 * expected message type. buildStatus does the same with a single int on an s2_2 builder.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.n2_2;
import com.google.android.gms.internal.play_billing.o2_2;
import com.google.android.gms.internal.play_billing.r2_2;
import com.google.android.gms.internal.play_billing.s2_2;
import com.google.android.gms.internal.play_billing.u2_2;
import com.google.android.gms.internal.play_billing.w2_2;

/** Protobuf factory class. */
public abstract class ProtoFactory {

  /** PlayCore billingResult to proto.Response. */
  public static o2_2 buildResponse(
      final int responseCode, final int method, BillingResult billingResult) {
    final n2_2 result = o2_2.interface__2();
    final u2_2 status = w2_2.else__2();
    status.do__3(billingResult.volatile__2());
    status.static__2(billingResult.finally__2());
    status.final__2(responseCode);
    result.static__2(status);
    result.do__3(method);
    return (o2_2) result.abstract__2();
  }

  /** Call status extension for proto Response. */
  public static s2_2 buildStatus(final int status) {
    final r2_2 result = s2_2.else__2();
    result.static__2(status);
    return (s2_2) result.abstract__2();
  }

}
