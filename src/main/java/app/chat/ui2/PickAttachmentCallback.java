package app.chat.ui2;

import app.chat.ui.LocalizedText;
import app.data.files.ContentType;
import app.functions.UnaryFunction;

import android.net.Uri;

import t0.U_2;

import O4.r_2;

/**
 * Stores a picked Uri with its content type and label. Kind 0 is the image path, and every other
 * kind is the file path.
 */
public final class PickAttachmentCallback implements UnaryFunction {
   public final int kind;
   public final U_2 uriState;
   public final U_2 typeState;
   public final U_2 labelState;

   public PickAttachmentCallback(U_2 uriState, U_2 typeState, U_2 labelState, int kind) {
      this.kind = kind;
      this.uriState = uriState;
      this.typeState = typeState;
      this.labelState = labelState;
   }

   @Override
   public Object invoke(Object value) {
      int which = this.kind;
      Uri uri = (Uri)value;
      switch (which) {
         case 0:
            // A null Uri leaves all three states unchanged.
            if (uri != null) {
               this.uriState.setValue(uri);
               ContentType type = ContentType.IMAGE;
               this.typeState.setValue(type);
               // The image label has two language variants, while the file label below is one
               // fixed string.
               this.labelState.setValue(LocalizedText.of("image", "sliko"));
            }
            return r_2.a;
         default:
            if (uri != null) {
               this.uriState.setValue(uri);
               ContentType type = ContentType.FILE;
               this.typeState.setValue(type);
               this.labelState.setValue("file (max 30 MB)");
            }
            return r_2.a;
      }
   }
}
