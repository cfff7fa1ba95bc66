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
                                // Uri.parse does not check the link, so a malformed or empty
                                // link fails only at startActivity.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(timer.adapter.items.get(timer.position).getLink()));
                                try {
                                    timer.adapter.context.startActivity(browserIntent);
                                } catch (ActivityNotFoundException e) {
                                    // No installed app can open this link; nothing to open.
                                }
                            }
                        }
