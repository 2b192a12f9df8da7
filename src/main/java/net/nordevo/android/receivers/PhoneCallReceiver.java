/*
 * Tracks the phone's call state across broadcasts and reports five call events to subclass hooks:
 * incoming started, outgoing started, incoming ended, outgoing ended and missed. onReceive maps
 * each state broadcast to a CALL_STATE constant and passes it to onCallStateChanged, which
 * compares it with the last state to pick the hook. The outgoing-call broadcast only saves the
 * dialled number for later state broadcasts.
 */
package net.nordevo.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

public abstract class PhoneCallReceiver extends BroadcastReceiver {
 
    /**
     * These fields are static because Android creates a new receiver instance for each broadcast,
     * and they carry the call between broadcasts for as long as the process lives. lastState
     * starts at IDLE, so an initial IDLE broadcast fires nothing.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;
 
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")){
            // No hook fires here. The saved number becomes the fallback when the next state
            // broadcast has no number of its own.
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        }
        else if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            // IDLE and any unrecognised state stay CALL_STATE_IDLE.
            int stateInt = TelephonyManager.CALL_STATE_IDLE;

            if(!state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
                if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){
                    stateInt = TelephonyManager.CALL_STATE_OFFHOOK;
                }else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    stateInt = TelephonyManager.CALL_STATE_RINGING;
                }
            }
            // A ringing broadcast without the incoming number is dropped: the system sends the
            // same state again with it. Other states go on with the number saved before.
            if (number != null || stateInt != TelephonyManager.CALL_STATE_RINGING) {
                onCallStateChanged(context, stateInt, number != null ? number : savedNumber);
            }
        }
    }
    
    /**
     * Example of an answered incoming call: IDLE to RINGING fires onIncomingCallStarted, RINGING
     * to OFFHOOK fires nothing and keeps isIncoming true, and OFFHOOK to IDLE fires
     * onIncomingCallEnded. An unanswered call goes from RINGING to IDLE and fires onMissedCall
     * instead.
     */
    public void onCallStateChanged(Context context, int state, String number) {
    	// A repeated state is ignored, so each event fires once per call.
    	if (lastState == state) {
    		return;
    	}
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            	
                isIncoming = true;
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callStartTime);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // Coming from RINGING means an incoming call was answered, so the start time stays
                // the ringing time.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                	isIncoming = false;
                	callStartTime = new Date();
                	savedNumber = number;
                	onOutgoingCallStarted(context, number, callStartTime);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // The missed and ended hooks use the number and start time saved at the call's
                // first event, not this broadcast's number.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    onMissedCall(context, savedNumber, callStartTime);
                }
                else if (isIncoming) {
                    onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                else {
                    onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
                }
                break;
        }

        // Updated only after the switch, because the OFFHOOK and IDLE branches read the previous
        // state.
        lastState = state;
    }

    /**
     * Subclasses override only the hooks they need; the defaults do nothing.
     */
    protected void onIncomingCallStarted(Context ctx, String number, Date start){}
    protected void onOutgoingCallStarted(Context ctx, String number, Date start){}
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end){}
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end){}
    protected void onMissedCall(Context ctx, String number, Date start){}
}
