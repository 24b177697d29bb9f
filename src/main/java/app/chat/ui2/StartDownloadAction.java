/*
 * Forwards its captured values to NoteScreenKt.requestMediaPermissions on invoke. The file name,
 * CallController, launcher, path state, context and busy state pass through unchanged; only the
 * final flag differs, false for kind 0 and true for every other kind.
 */
package app.chat.ui2;

import android.content.Context;

import app.call.CallController;
import app.functions.NullaryFunction;

import d.h_2;

import t0.U_2;

import O4.r_2;

public final class StartDownloadAction implements NullaryFunction {
   /**
    * Read only to pick the final boolean; no other argument changes between the two branches.
    */
   public final int kind;
   public final String fileName;
   public final CallController source;
   public final h_2 launcher;
   public final U_2 pathState;
   public final Context context;
   public final U_2 busyState;

   public StartDownloadAction(String fileName, CallController source, h_2 launcher, U_2 pathState, Context context, U_2 busyState, int kind) {
      this.kind = kind;
      this.fileName = fileName;
      this.source = source;
      this.launcher = launcher;
      this.pathState = pathState;
      this.context = context;
      this.busyState = busyState;
   }

   @Override
   public Object invoke() {
      String name;
      Context ctx;
      U_2 busy;
      switch (this.kind) {
         case 0:
            name = this.fileName;
            ctx = this.context;
            busy = this.busyState;
            // Nothing from the call is used; this action always returns r_2.a.
            NoteScreenKt.requestMediaPermissions(name, this.source, this.launcher, this.pathState, ctx, busy, false);
            return r_2.a;
         default:
            name = this.fileName;
            ctx = this.context;
            busy = this.busyState;
            NoteScreenKt.requestMediaPermissions(name, this.source, this.launcher, this.pathState, ctx, busy, true);
            return r_2.a;
      }
   }
}
