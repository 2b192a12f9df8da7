/*
 * Turns each call event detected by PhoneCallReceiver into a start request for PhoneSceneService.
 * Each request carries the number, the call's start time in epoch milliseconds and an int type: 1
 * incoming started, 2 outgoing started, 3 incoming ended, 4 outgoing ended, 5 missed.
 */
package net.nordevo.android.receivers;

import android.content.Context;
import android.content.Intent;

import java.util.Date;

import net.nordevo.android.services.PhoneSceneService;

public class CallReceiver extends PhoneCallReceiver {

    public CallReceiver() {

    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
        // start is the time PhoneCallReceiver recorded when ringing began.
        ctx.startService(new Intent(ctx, PhoneSceneService.class)
                .putExtra("type", 1)
                .putExtra("number", number)
                .putExtra("start", start.getTime()));
    }

    @Override
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
        ctx.startService(new Intent(ctx, PhoneSceneService.class)
                .putExtra("type", 2)
                .putExtra("number", number)
                .putExtra("start", start.getTime()));
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
        // The end time is not forwarded: like the started events, the service gets only the start
        // time, and tells the events apart by type.
        ctx.startService(new Intent(ctx, PhoneSceneService.class)
                .putExtra("type", 3)
                .putExtra("number", number)
                .putExtra("start", start.getTime()));
    }

    @Override
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
        ctx.startService(new Intent(ctx, PhoneSceneService.class)
                .putExtra("type", 4)
                .putExtra("number", number)
                .putExtra("start", start.getTime()));

    }

    @Override
    protected void onMissedCall(Context ctx, String number, Date start) {
        // For a missed call, start is when ringing began, because no OFFHOOK state came between.
        ctx.startService(new Intent(ctx, PhoneSceneService.class)
                .putExtra("type", 5)
                .putExtra("number", number)
                .putExtra("start", start.getTime()));
    }
}
