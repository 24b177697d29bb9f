/*
 * Supplies fixed pieces of chat UI, vector icons with a content description and single text
 * labels, from one Function2 class whose shared constants each pick a branch by index. When
 * invoked with a Composer and a changed mask, invoke switches on index and then either draws the
 * chosen icon or label, or skips the group. The icons built here from path commands are stored in
 * static cached fields on their holder classes and reused on later calls. The other icons come
 * from get() on their holders. Labels go through LocalizedText.get, except the two save warnings,
 * which are fixed English strings.
 */
package app.chat.ui2;

import app.chat.ui.LocalizedText;
import app.ui.pairing.CheckBoxIcon;
import app.ui.pairing.CloseIcon;
import app.ui.pairing.DescriptionIcon;
import app.ui.pairing.PhoneIcon;
import app.ui.pairing.SearchIcon;
import app.ui.pairing.SendFileIcon;
import app.ui.pairing.VideoCallIcon;

import java.util.List;

import kotlin.Unit;
import androidx.compose.ui.graphics.vector.ImageVector;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.Brush;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.graphics.vector.PathNode;

/**
 * Declared as a raw Function2 so that one class can serve every constant; the casts inside invoke
 * fix the argument types at run time rather than in the signature.
 */
public final class ChatContentLambda implements Function2 {
    /**
     * Each constant is a single shared instance whose index picks its branch in invoke. Indexes 0
     * to 17 are used once each, in declaration order.
     */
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
     * Set once in the constructor and only read by the switch in invoke.
     */
    public final int index;

    /**
     * Public, so further instances can be made with any index; the value is not checked here.
     */
    public ChatContentLambda(int i) {
        this.index = i;
    }

    /**
     * Always returns Unit.INSTANCE. Each branch first casts composerArg to Composer and changedArg
     * to Number, so a wrong argument type fails with ClassCastException before anything is drawn,
     * and a null changedArg fails on intValue.
     */
    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // Shared return value for every branch.
        Unit unit = Unit.INSTANCE;
        // Each case returns directly, so no case falls through to the next.
        switch (this.index) {
            case 0: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                // Draws only when the low two bits of $changed differ from 2 or $composer.getSkipping()
                // returns false. Otherwise the case only calls $composer.skipToGroupEnd() and draws nothing.
                // Every case repeats this same test, so a new case should repeat it too.
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // Reads the static cache on VideoCallIcon. Null means the vector has not been
                    // built yet; every later call reuses the stored object.
                    ImageVector icon = VideoCallIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        IconBuilder builder = new IconBuilder("Filled.Videocam");
                        // Every icon built in this class fills its path with
                        // LoweredCallsKt.BlackFill.
                        Brush fill = LoweredCallsKt.BlackFill;
                        PathBuilder path = new PathBuilder();
                        // Traced from (17,10.5): up to (17,7), a curved corner to (16,6), left to
                        // (4,6), a corner to (3,7), down 10 to (3,17), a corner to (4,18), right
                        // 12 to (16,18), a corner to (17,17), then up 3.5 to (17,13.5). The last
                        // three steps draw the wedge: to (21,17.5), up 11 to (21,6.5), and back by
                        // (-4,4) to the start at (17,10.5) before close.
                        path.moveTo(17.0F, 10.5F);
                        path.verticalLineTo(7.0F);
                        path.curveToRelative(0.0F, -0.55F, -0.45F, -1.0F, -1.0F, -1.0F);
                        path.horizontalLineTo(4.0F);
                        path.curveToRelative(-0.55F, 0.0F, -1.0F, 0.45F, -1.0F, 1.0F);
                        path.verticalLineToRelative(10.0F);
                        path.curveToRelative(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
                        path.horizontalLineToRelative(12.0F);
                        path.curveToRelative(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                        path.verticalLineToRelative(-3.5F);
                        path.lineToRelative(4.0F, 4.0F);
                        path.verticalLineToRelative(-11.0F);
                        path.lineToRelative(-4.0F, 4.0F);
                        path.close();
                        builder.addPath(path.getNodes(), fill);
                        // The chained assignment stores the new vector in the cache and also keeps
                        // it in icon for the draw below.
                        icon = VideoCallIcon.cached = builder.build();
                    }
                    // Uses "Video call" as the content description, a fixed English string. The
                    // trailing 0 goes to the callee's changed-flags argument, as in every draw
                    // call in this class.
                    LoweredCallsKt.VectorIcon(icon, "Video call", $composer, 0);
                } else {
                    // Skipping leaves this group's earlier output in place.
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 1: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // SearchIcon.get() supplies the vector, so any caching is up to that holder;
                    // this branch builds nothing.
                    LoweredCallsKt.VectorIcon(SearchIcon.get(), "Search in chat", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 2: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // Same cache pattern as the video call branch, this time on CloseIcon.
                    ImageVector icon = CloseIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        IconBuilder builder = new IconBuilder("Filled.Close");
                        Brush fill = LoweredCallsKt.BlackFill;
                        PathBuilder path = new PathBuilder();
                        // The twelve points outline an X centred on (12,12). Each arm reaches out
                        // to 5 or 19 on both axes, and the inner corners sit 1.41 from the centre,
                        // at 10.59 or 13.41.
                        path.moveTo(19.0F, 6.41F);
                        path.lineTo(17.59F, 5.0F);
                        path.lineTo(12.0F, 10.59F);
                        path.lineTo(6.41F, 5.0F);
                        path.lineTo(5.0F, 6.41F);
                        path.lineTo(10.59F, 12.0F);
                        path.lineTo(5.0F, 17.59F);
                        path.lineTo(6.41F, 19.0F);
                        path.lineTo(12.0F, 13.41F);
                        path.lineTo(17.59F, 19.0F);
                        path.lineTo(19.0F, 17.59F);
                        path.lineTo(13.41F, 12.0F);
                        path.close();
                        builder.addPath(path.getNodes(), fill);
                        icon = CloseIcon.cached = builder.build();
                    }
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
                    // The content description is "Image", although the vector comes from
                    // SendFileIcon.
                    LoweredCallsKt.VectorIcon(SendFileIcon.get(), "Image", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            case 4: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    // This branch assigns icon first and then stores it in DescriptionIcon.cached,
                    // rather than chaining the assignment; the effect is the same.
                    ImageVector icon = DescriptionIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        IconBuilder builder = new IconBuilder("Filled.Description");
                        Brush fill = LoweredCallsKt.BlackFill;
                        PathBuilder path = new PathBuilder();
                        // Four subpaths, each begun by moveTo and ended by close. The first is the
                        // page outline from (14,2) round to (20,8) and back to (14,2) by the
                        // (-6,-6) step. Then come a bar from x 8 to 16 between y 16 and 18, a
                        // second bar between y 12 and 14, and a triangle at (13,9), (13,3.5),
                        // (18.5,9).
                        path.moveTo(14.0F, 2.0F);
                        path.lineTo(6.0F, 2.0F);
                        path.curveToRelative(-1.1F, 0.0F, -1.99F, 0.9F, -1.99F, 2.0F);
                        path.lineTo(4.0F, 20.0F);
                        path.curveToRelative(0.0F, 1.1F, 0.89F, 2.0F, 1.99F, 2.0F);
                        path.lineTo(18.0F, 22.0F);
                        path.curveToRelative(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.lineTo(20.0F, 8.0F);
                        path.lineToRelative(-6.0F, -6.0F);
                        path.close();
                        path.moveTo(16.0F, 18.0F);
                        path.lineTo(8.0F, 18.0F);
                        path.verticalLineToRelative(-2.0F);
                        path.horizontalLineToRelative(8.0F);
                        path.verticalLineToRelative(2.0F);
                        path.close();
                        path.moveTo(16.0F, 14.0F);
                        path.lineTo(8.0F, 14.0F);
                        path.verticalLineToRelative(-2.0F);
                        path.horizontalLineToRelative(8.0F);
                        path.verticalLineToRelative(2.0F);
                        path.close();
                        path.moveTo(13.0F, 9.0F);
                        path.lineTo(13.0F, 3.5F);
                        path.lineTo(18.5F, 9.0F);
                        path.lineTo(13.0F, 9.0F);
                        path.close();
                        builder.addPath(path.getNodes(), fill);
                        icon = builder.build();
                        DescriptionIcon.cached = icon;
                    }
                    // This branch only draws; nothing here checks a file size.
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
                    // Cached on CheckBoxIcon in the same way as DescriptionIcon.
                    ImageVector icon = CheckBoxIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        IconBuilder builder = new IconBuilder("Filled.CheckBoxOutlineBlank");
                        Brush fill = LoweredCallsKt.BlackFill;
                        PathBuilder path = new PathBuilder();
                        // The first five calls trace a square from 5 to 19 on both axes, ending
                        // back at (19,5).
                        path.moveTo(19.0F, 5.0F);
                        path.verticalLineToRelative(14.0F);
                        path.horizontalLineTo(5.0F);
                        path.verticalLineTo(5.0F);
                        path.horizontalLineToRelative(14.0F);
                        // path.getNodes() is read into nodes so that a node can be added directly between
                        // path calls. The insertion point shapes the outline, and this same list
                        // is then handed to builder.addPath.
                        List nodes = path.getNodes();
                        // With the pen at (19,5), this relative move lifts it to (19,3). From
                        // there the calls below trace a larger square from 3 to 21 with 2-unit
                        // curved corners, ending again at (19,3).
                        nodes.add(new PathNode.RelativeMoveTo(0.0F, -2.0F));
                        path.horizontalLineTo(5.0F);
                        path.curveToRelative(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.verticalLineToRelative(14.0F);
                        path.curveToRelative(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                        path.horizontalLineToRelative(14.0F);
                        path.curveToRelative(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.verticalLineTo(5.0F);
                        path.curveToRelative(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                        path.close();
                        builder.addPath(nodes, fill);
                        icon = builder.build();
                        CheckBoxIcon.cached = icon;
                    }
                    // A localized content description, unlike the fixed English ones on the video,
                    // search and image icons.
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
                    // Label branches 6 to 15 call LabelText instead of VectorIcon, with the same
                    // trailing 0.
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
                    // Branches 10 and 12 show identical text, yet they stay separate constants,
                    // each with its own wrapper in ComposableSingletons.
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
                    // Passed as a literal, so this warning appears in English whatever
                    // LocalizedText would pick.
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
                    // Like the image warning, this is a literal English string that does not go
                    // through LocalizedText.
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
                    // Fully qualified because this class declares its own BackIcon constant, which
                    // would otherwise hide app.ui.pairing.BackIcon.
                    LoweredCallsKt.VectorIcon(app.ui.pairing.BackIcon.get(), "Back", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
            // Reached by AudioCallIcon (index 17) and by any index outside 0 to 16.
            default: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.getSkipping()) {
                    LoweredCallsKt.VectorIcon(PhoneIcon.get(), "Audio call", $composer, 0);
                } else {
                    $composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
