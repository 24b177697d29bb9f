/*
 * Records a picked attachment into three compose states: the Uri, its ContentType and a label.
 * Kind 0 marks it as an image with a localized label; every other kind marks it as a file with a
 * fixed English label.
 */
package app.chat.ui2;

import app.chat.ui.LocalizedText;
import app.data.files.ContentType;
import androidx.compose.runtime.MutableState;

import android.net.Uri;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PickAttachmentCallback implements Function1<Uri, Unit> {
   public final int kind;
   public final MutableState uriState;
   public final MutableState typeState;
   public final MutableState labelState;

   public PickAttachmentCallback(MutableState uriState, MutableState typeState, MutableState labelState, int kind) {
      this.kind = kind;
      this.uriState = uriState;
      this.typeState = typeState;
      this.labelState = labelState;
   }

   @Override
   public Unit invoke(Uri value) {
      int which = this.kind;
      Uri uri = value;
      switch (which) {
         case 0:
            // A null Uri leaves all three states as they were, so an earlier pick survives.
            if (uri != null) {
               this.uriState.setValue(uri);
               ContentType type = ContentType.IMAGE;
               this.typeState.setValue(type);
               this.labelState.setValue(LocalizedText.of("image", "sliko"));
            }
            return Unit.INSTANCE;
         default:
            if (uri != null) {
               this.uriState.setValue(uri);
               ContentType type = ContentType.FILE;
               this.typeState.setValue(type);
               // The label text is the same for every non-zero kind; no size of the picked file is
               // checked here.
               this.labelState.setValue("file (max 30 MB)");
            }
            return Unit.INSTANCE;
      }
   }
}
