/*
 * Reacts to video player events for a campaign before passing each one on. Event 7 reports player
 * states 1 and 2, and event 15 sends progress reports and detects both completion and a stalled
 * position. Events 11, 12 and 13 run fixed call sequences, and events 2, 6 and 16 reach the
 * one-time block guarded by m. The flags and lastPosition carry state from one call to the next.
 * Everything runs inside a catch-all that logs any Throwable, so a failing report never reaches
 * the caller.
 */
package com.mintegral.msdk.video.module.a.a;

import com.mintegral.msdk.base.entity.CampaignEx;
import com.mintegral.msdk.video.module.MintegralVideoView;

import java.util.Map;

public class n extends j {
   private Map<Integer, String> advImpList;
   /**
    * One-shot flags: state1Reported, state2Reported, m and firstProgressReported each let their report run at most once per instance.
    */
   private boolean state1Reported;
   private boolean state2Reported;
   private boolean m;
   private boolean firstProgressReported;
   private boolean completionEventSent = false;
   /**
    * The constructor always replaces this 1.0 default with completeRatio, the fraction of the
    * duration at which completion is signalled.
    */
   protected double j = 1.0D;
   /**
    * Starts at -1, so the first progress tick can never match it and is not treated as stalled.
    */
   private int lastPosition = -1;

   public n(CampaignEx campaignEx, com.mintegral.msdk.videocommon.b.d_2 setting, com.mintegral.msdk.videocommon.download.a_2 downloadTask, String firstId, String unitId, com.mintegral.msdk.video.module.a.a_2 listener, double completeRatio, int type, boolean flag) {
      super(campaignEx, downloadTask, setting, firstId, unitId, listener, type, flag);
      // advImpList stays null unless a is set, and is then passed as null to the progress report below.
      if(a) {
         this.advImpList = campaignEx.getAdvImpList();
      }

      this.j = completeRatio;
   }

   @Override
   public void a(int event, Object data) {
      // An exception in any step also skips the hand-off at the end, so that event is only logged.
      try {
         handled: {
            // Events 2 and 6 skip every branch below and fall straight to the block guarded by m.
            // Event 16 reaches that block too, by skipping the switch.
            if(event != 2 && event != 6) {
               if(event == 7) {
                  // Handled only when the inherited flag a is set and data is an Integer;
                  // otherwise event 7 is just passed on.
                  if(a && data != null && data instanceof Integer) {
                     int state = ((Integer)data).intValue();
                     if(state == 2) {
                        if(!this.state2Reported) {
                           this.state2Reported = true;
                           com.mintegral.msdk.video.module.b.a_2.b(com.mintegral.msdk.base.controller.a_2.c().g(), this.b);
                        }
                     } else if(state == 1 && !this.state1Reported) {
                        this.state1Reported = true;
                        com.mintegral.msdk.video.module.b.a_2.c(com.mintegral.msdk.base.controller.a_2.c().g(), this.b);
                     }
                  }
                  break handled;
               }

               // play progress: data carries the current position and the duration
               if(event == 15) {
                  this.g();
                  this.f();
                  this.e();
                  int position;
                  int duration;
                  // Without the player's position/duration payload, both values start at 0. The
                  // duration then falls back to getVideoLength() on b, while the position stays 0.
                  if(data != null && data instanceof MintegralVideoView.a_2) {
                     position = ((MintegralVideoView.a_2)data).a;
                     duration = ((MintegralVideoView.a_2)data).b;
                  } else {
                     duration = 0;
                     position = 0;
                  }

                  if(duration == 0 && this.b != null) {
                     duration = this.b.getVideoLength();
                  }

                  com.mintegral.msdk.video.module.b.a_2.a(com.mintegral.msdk.base.controller.a_2.c().g(), this.b, position, duration, this.i_2);
                  com.mintegral.msdk.video.module.b.a_2.a(this.b, this.advImpList, this.f, position);
                  if(!this.firstProgressReported) {
                     this.firstProgressReported = true;
                     com.mintegral.msdk.video.module.b.a_2.a(this.b, this.f);
                  }

                  // once the played share reaches the threshold, pass event 17 on instead
                  if(!this.completionEventSent && duration > 0 && (double)position >= (double)duration * this.j) {
                     this.completionEventSent = true;
                     event = 17;
                  }

                  StringBuilder message = new StringBuilder();
                  message.append("==========onPlayProgress:");
                  message.append(position);
                  com.mintegral.msdk.base.utils.g.d("NotifyListener", message.toString());
                  com.mintegral.msdk.videocommon.d.c_2 videoSetting = com.mintegral.msdk.videocommon.d.b_2.a().a(com.mintegral.msdk.base.controller.a_2.c().i(), this.f, false);
                  com.mintegral.msdk.f.f progressReport = com.mintegral.msdk.base.controller.b_2.a().a(com.mintegral.msdk.base.controller.a_2.c().g());
                  String fallbackUrl = "";
                  String videoUrl;
                  if(this.b == null) {
                     videoUrl = "";
                  } else {
                     videoUrl = this.b.getVideoUrlEncode();
                  }

                  progressReport.a(videoUrl, position, duration, videoSetting.q(), videoSetting.p());
                  // The same position on two consecutive ticks sends an extra report with the flag
                  // true.
                  if(this.lastPosition == position) {
                     com.mintegral.msdk.f.f stalledReport = com.mintegral.msdk.base.controller.b_2.a().a(com.mintegral.msdk.base.controller.a_2.c().g());
                     videoUrl = fallbackUrl;
                     if(this.b != null) {
                        videoUrl = this.b.getVideoUrlEncode();
                     }

                     stalledReport.a(videoUrl, true);
                  }

                  this.lastPosition = position;
                  break handled;
               }

               // Case 12 applies a String payload, when one is present, before the common calls.
               // Cases 11 and 12 both call b(false) on the download singleton. Any other code
               // except 16 leaves through the default case and is only passed on.
               if(event != 16) {
                  switch(event) {
                  case 11:
                     com.mintegral.msdk.videocommon.download.c_2.getInstance().b(false);
                     this.d();
                     break handled;
                  case 12:
                     if(data != null && data instanceof String) {
                        this.a((String)data);
                     }

                     this.d();
                     this.b();
                     this.c();
                     this.h();
                     com.mintegral.msdk.videocommon.download.c_2.getInstance().b(false);
                     break handled;
                  case 13:
                     this.b();
                     this.c();
                     break handled;
                  default:
                     break handled;
                  }
               }
            }

            if(a && !this.m) {
               this.m = true;
               this.d();
               com.mintegral.msdk.video.module.b.a_2.e(com.mintegral.msdk.base.controller.a_2.c().g(), this.b);
            }
         }

         // every event is passed on to the wrapped listener
         this.h.a(event, data);
      } catch (Throwable e) {
         com.mintegral.msdk.base.utils.g.b("NotifyListener", e.getMessage(), e);
      }
   }
}
