/*
 * Drives one session row's countdown once per interval. Each tick computes the seconds left until
 * the session's end time from the device clock. It writes them as hours, minutes and seconds into
 * the adapter's shared timerText and the row's timer view, and it enables the join button only
 * inside the session's start-to-end window. It keeps the adapter, the holder and the position it
 * was created for, and TimerJoinClickListener reads the adapter and position from it to find the
 * session link.
 */
package com.symeVex.android.lspPrep.adapter;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;

import com.symeVex.android.lspPrep.R;

import java.util.Locale;

class SessionCountdownTimer extends CountDownTimer{

                            final SessionAdapter adapter;
                            /**
                             * End of the session in epoch seconds, compared against the device
                             * clock divided by 1000.
                             */
                            final long endTime;
                            final SessionAdapter.SessionViewHolder holder;
                            /**
                             * Start of the session in epoch seconds; the join button is enabled
                             * from this moment on.
                             */
                            final long startTime;

                            /**
                             * Position the timer was created for, used by TimerJoinClickListener
                             * to pick the session's link.
                             */
                            final int position;

                            SessionCountdownTimer(SessionAdapter adapter, long millisInFuture, long countDownInterval, long eventTime, SessionAdapter.SessionViewHolder holder, long currentTime, int pos) {
                                super(millisInFuture, countDownInterval);
                                this.adapter = adapter;
                                this.endTime = eventTime;
                                this.holder = holder;
                                this.startTime = currentTime;
                                this.position = pos;
                            }

                            @Override
                            public void onTick(long millis) {

                                // The current device time in whole seconds, so it can be compared
                                // with endTime and startTime.
                                long totalTime = System.currentTimeMillis() / 1000;
                                long endTimeSec = endTime;
                                long serverUptimeSeconds =
                                        (endTimeSec - totalTime);

                                // Example: 90061 seconds left gives 1 second, (90061 % 3600) / 60
                                // = 1 minute, (90061 % 86400) / 3600 = 1 hour and 1 day. The text
                                // reads 01:01:01. Java's % keeps the sign, so these parts turn
                                // negative after the end.
                                long remainingSeconds = serverUptimeSeconds % 60;
                                long remainingMinutes = serverUptimeSeconds % 3600 / 60;
                                long remainingHours = serverUptimeSeconds % 86400 / 3600;
                                long remainingDays = serverUptimeSeconds / 86400;

                                Log.e("Tims min sec", "min = " + remainingMinutes + " ," + remainingSeconds);
                                Log.e("days", "days = " + remainingDays);

                                String days = (remainingDays == 0) ? String.valueOf(remainingDays) :
                                        (remainingDays == 1) ? remainingDays + "day " :
                                                remainingDays + "days ";

                                adapter.timerText = String.format(Locale.ENGLISH, "%02d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds);

                                // Any time at or after the end also meets this test, so a past
                                // session shows the zero text and stops ticking.
                                if (serverUptimeSeconds <= 0) {
                                    // Cancels the timer held by the row, which is this timer while
                                    // the row stays bound to it.
                                    holder.timer.cancel();
                                    holder.timerView.setText(adapter.context.getResources().getString(R.string.zero_timer));
                                } else {
                                    holder.timerView.setText(adapter.timerText);
                                }

                                // Half-open window: joining opens at the start second and closes
                                // at the end second.
                                if(totalTime >= startTime && totalTime < endTimeSec){
                                    holder.joinButton.setEnabled(true);
                                    holder.joinButton.setActivated(true);
                                    holder.joinButton.setBackgroundResource(R.drawable.green_btn_states);

                                }else{
                                    holder.joinButton.setEnabled(false);
                                    holder.joinButton.setBackgroundColor(Color.GRAY);
                                }

                                // Set again on every tick, so the button always opens the link for
                                // this timer's position.
                                holder.joinButton.setOnClickListener(new TimerJoinClickListener(this));
                                Log.d("HELLO","onTick: " + adapter.timerText);
                            }

                            @Override
                            public void onFinish() {
                                // Shows the zero text once the countdown runs out on its own.
                                holder.timerView.setText(adapter.context.getResources().getString(R.string.zero_timer));
                            }
                        }
