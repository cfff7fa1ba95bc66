package com.symeVex.android.lspPrep.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the session link of the timer's row in a browser or other view handler.
 */
class TimerJoinClickListener implements View.OnClickListener{
                            private final SessionCountdownTimer timer;

                            TimerJoinClickListener(SessionCountdownTimer timer) {

                                this.timer = timer;
                            }

                            @Override
                            public void onClick(View v) {
                                // The note holds the link; Uri.parse does not check it, so a
                                // malformed or empty note fails only at startActivity.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(timer.adapter.items.get(timer.position).getNote()));
                                try {
                                    timer.adapter.context.startActivity(browserIntent);
                                } catch (ActivityNotFoundException e) {
                                    // No installed app can open this note; nothing to open.
                                }
                            }
                        }
