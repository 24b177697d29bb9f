package app.chat.ui2;

import app.chat.ui.LocalizedText;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.material.icons.filled.CheckBoxOutlineBlankKt;
import androidx.compose.material.icons.filled.CloseKt;
import androidx.compose.material.icons.filled.DescriptionKt;
import androidx.compose.material.icons.filled.ImageKt;
import androidx.compose.material.icons.filled.PhoneKt;
import androidx.compose.material.icons.filled.SearchKt;
import androidx.compose.material.icons.filled.VideocamKt;

import kotlin.Unit;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;

/**
 * Holds eighteen fixed pieces of chat content behind one class. The index picks the switch case in
 * invoke, so each constant's number must match its case. The instances are static and shared, so
 * the class keeps no per-call state.
 */
public final class ChatContentLambda implements Function2 {
    public static final ChatContentLambda VideoCall = new ChatContentLambda(0);
    public static final ChatContentLambda SearchInChat = new ChatContentLambda(1);
    public static final ChatContentLambda CancelIcon = new ChatContentLambda(2);
    public static final ChatContentLambda ImageLabel = new ChatContentLambda(3);
    public static final ChatContentLambda FileDescriptionIcon = new ChatContentLambda(4);
    public static final ChatContentLambda AddCheckboxIcon = new ChatContentLambda(5);
    public static final ChatContentLambda SearchLabel = new ChatContentLambda(6);
    public static final ChatContentLambda DecryptionFailed = new ChatContentLambda(7);
    public static final ChatContentLambda MessageLabel = new ChatContentLambda(8);
    public static final ChatContentLambda EditMessage = new ChatContentLambda(9);
    public static final ChatContentLambda SaveUnencryptedPrompt = new ChatContentLambda(10);
    public static final ChatContentLambda ImageSaveWarning = new ChatContentLambda(11);
    public static final ChatContentLambda SaveUnencryptedDialog = new ChatContentLambda(12);
    public static final ChatContentLambda FileSaveWarning = new ChatContentLambda(13);
    public static final ChatContentLambda WriteComment = new ChatContentLambda(14);
    public static final ChatContentLambda SendFailed = new ChatContentLambda(15);
    public static final ChatContentLambda BackIcon = new ChatContentLambda(16);
    public static final ChatContentLambda AudioCallIcon = new ChatContentLambda(17);
    /**
     * Index 17 and any value outside 0..16 reach the default case, which draws the audio call
     * icon.
     */
    public final int index;

    public ChatContentLambda(int i) {
        this.index = i;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        Unit unit = Unit.INSTANCE;
        switch (this.index) {
            case 0: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                // Draws only when the low two bits of $changed differ from 2 or $composer.getSkipping()
                // returns false. Otherwise the case only calls $composer.skipToGroupEnd() and draws nothing.
                // Every case repeats this same test, so a new case should repeat it too.
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // The material icon whose builder R8 had inlined here.
                    ImageVector icon = VideocamKt.getVideocam(Icons.Filled.INSTANCE);
                    LoweredCallsKt.VectorIcon(icon, "Video call", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.VectorIcon(SearchKt.getSearch(Icons.Filled.INSTANCE), "Search in chat", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // The material icon whose builder R8 had inlined here.
                    ImageVector icon = CloseKt.getClose(Icons.Filled.INSTANCE);
                    // LocalizedText.get takes the English text first and the Slovenian text
                    // second.
                    LoweredCallsKt.VectorIcon(icon, LocalizedText.get("Cancel", "Prekliči"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 3: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.VectorIcon(ImageKt.getImage(Icons.Filled.INSTANCE), "Image", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 4: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // The material icon whose builder R8 had inlined here.
                    ImageVector icon = DescriptionKt.getDescription(Icons.Filled.INSTANCE);
                    // The 5MB figure appears only in the description string; this case checks no
                    // file size.
                    LoweredCallsKt.VectorIcon(icon, "File max 5MB", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 5: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // The material icon whose builder R8 had inlined here.
                    ImageVector icon = CheckBoxOutlineBlankKt.getCheckBoxOutlineBlank(Icons.Filled.INSTANCE);
                    LoweredCallsKt.VectorIcon(icon, LocalizedText.get("Add checkbox", "Dodaj potrditveno polje"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 6: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText(LocalizedText.get("Search", "Iskanje"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 7: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText(LocalizedText.get("Decryption failed", "Dešifriranje ni uspelo"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 8: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText(LocalizedText.get("Message", "Sporočilo"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 9: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText(LocalizedText.get("Edit message", "Uredi sporočilo"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 10: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText(LocalizedText.get("Save unencrypted?", "Shrani nešifrirano?"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 11: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText("The image will be saved to the Download folder without encryption. Anyone with access to the phone can open it. Continue?", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 12: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // This has the same text as case 10. It stays a separate index because
                    // ComposableSingletons wraps SaveUnencryptedPrompt and SaveUnencryptedDialog
                    // under different constants.
                    LoweredCallsKt.LabelText(LocalizedText.get("Save unencrypted?", "Shrani nešifrirano?"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 13: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText("The file will be written to device storage without encryption. Anyone with access to the phone can open it. Continue?", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 14: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText(LocalizedText.get("Write a comment…", "Napiši komentar…"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 15: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.LabelText(LocalizedText.get("Could not send", "Pošiljanje ni uspelo"), $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 16: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // The fully qualified name is required here. Inside this class, the simple
                    // name BackIcon resolves to the static field of that name, not to the icon
                    // class.
                    LoweredCallsKt.VectorIcon(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), "Back", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            // Reached for AudioCallIcon (17) and for any index with no case of its own.
            default: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.VectorIcon(PhoneKt.getPhone(Icons.Filled.INSTANCE), "Audio call", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
