package app.chat.ui2;

import app.chat.ui.LocalizedText;
import app.ui.pairing.CheckBoxIcon;
import app.ui.pairing.CloseIcon;
import app.ui.pairing.DescriptionIcon;
import app.ui.pairing.PhoneIcon;
import app.ui.pairing.SearchIcon;
import app.ui.pairing.SendFileIcon;
import app.ui.pairing.VideoCallIcon;

import java.util.ArrayList;

import O4.Unit;
import S0.ImageVector;
import app.functions.Function2;
import q0.C0_2;
import q0.V1_2;
import t0.Composer;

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
                // Draws only when the low two bits of $changed differ from 2 or $composer.C()
                // returns false. Otherwise the case only calls $composer.Q() and draws nothing.
                // Every case repeats this same test, so a new case should repeat it too.
                if (($changed & 3) != 2 || !$composer.C()) {
                    ImageVector icon = VideoCallIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        S0.e_2 builder = new S0.e_2("Filled.Videocam", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                        int fillType = S0.H_2.a;
                        M0.P_2 fill = new M0.P_2(M0.u_2.b);
                        // Path points lie between 0 and 24, the same range as the four 24.0F sizes
                        // given to the builder.
                        G2.n_2 path = new G2.n_2(1);
                        path.k(17.0F, 10.5F);
                        path.o(7.0F);
                        path.f(0.0F, -0.55F, -0.45F, -1.0F, -1.0F, -1.0F);
                        path.g(4.0F);
                        path.f(-0.55F, 0.0F, -1.0F, 0.45F, -1.0F, 1.0F);
                        path.p(10.0F);
                        path.f(0.0F, 0.55F, 0.45F, 1.0F, 1.0F, 1.0F);
                        path.h(12.0F);
                        path.f(0.55F, 0.0F, 1.0F, -0.45F, 1.0F, -1.0F);
                        path.p(-3.5F);
                        path.j(4.0F, 4.0F);
                        path.p(-11.0F);
                        path.j(-4.0F, 4.0F);
                        path.d();
                        S0.e_2.a(builder, path.K, fill);
                        // The cache is a static field. The first draw in the process builds the
                        // vector, and later draws from any instance reuse it.
                        icon = VideoCallIcon.cached = builder.b();
                    }
                    // A literal description goes with 48 before the trailing 12. Cases that pass a
                    // LocalizedText.get result use 0 there, so change that number together with
                    // the text.
                    C0_2.a(icon, "Video call", null, 0L, $composer, 48, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 1: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    C0_2.a(SearchIcon.get(), "Search in chat", null, 0L, $composer, 48, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 2: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    ImageVector icon = CloseIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        S0.e_2 builder = new S0.e_2("Filled.Close", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                        int fillType = S0.H_2.a;
                        M0.P_2 fill = new M0.P_2(M0.u_2.b);
                        G2.n_2 path = new G2.n_2(1);
                        path.k(19.0F, 6.41F);
                        path.i(17.59F, 5.0F);
                        path.i(12.0F, 10.59F);
                        path.i(6.41F, 5.0F);
                        path.i(5.0F, 6.41F);
                        path.i(10.59F, 12.0F);
                        path.i(5.0F, 17.59F);
                        path.i(6.41F, 19.0F);
                        path.i(12.0F, 13.41F);
                        path.i(17.59F, 19.0F);
                        path.i(19.0F, 17.59F);
                        path.i(13.41F, 12.0F);
                        path.d();
                        S0.e_2.a(builder, path.K, fill);
                        icon = CloseIcon.cached = builder.b();
                    }
                    // LocalizedText.get takes the English text first and the Slovenian text
                    // second. Because the description is computed at run time, the number before
                    // the trailing 12 is 0.
                    C0_2.a(icon, LocalizedText.get("Cancel", "Prekliči"), null, 0L, $composer, 0, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 3: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    C0_2.a(SendFileIcon.get(), "Image", null, 0L, $composer, 48, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 4: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    ImageVector icon = DescriptionIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        S0.e_2 builder = new S0.e_2("Filled.Description", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0, false, 96);
                        int fillType = S0.H_2.a;
                        M0.P_2 fill = new M0.P_2(M0.u_2.b);
                        G2.n_2 path = new G2.n_2(1);
                        path.k(14.0F, 2.0F);
                        path.i(6.0F, 2.0F);
                        path.f(-1.1F, 0.0F, -1.99F, 0.9F, -1.99F, 2.0F);
                        path.i(4.0F, 20.0F);
                        path.f(0.0F, 1.1F, 0.89F, 2.0F, 1.99F, 2.0F);
                        path.i(18.0F, 22.0F);
                        path.f(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.i(20.0F, 8.0F);
                        path.j(-6.0F, -6.0F);
                        path.d();
                        path.k(16.0F, 18.0F);
                        path.i(8.0F, 18.0F);
                        path.p(-2.0F);
                        path.h(8.0F);
                        path.p(2.0F);
                        path.d();
                        path.k(16.0F, 14.0F);
                        path.i(8.0F, 14.0F);
                        path.p(-2.0F);
                        path.h(8.0F);
                        path.p(2.0F);
                        path.d();
                        path.k(13.0F, 9.0F);
                        path.i(13.0F, 3.5F);
                        path.i(18.5F, 9.0F);
                        path.i(13.0F, 9.0F);
                        path.d();
                        S0.e_2.a(builder, path.K, fill);
                        // This is assigned in two steps, unlike the chained form in cases 0 and 2.
                        // Both forms leave the built vector in the local and in the static cache.
                        icon = builder.b();
                        DescriptionIcon.cached = icon;
                    }
                    // The 5MB figure appears only in the description string; this case checks no
                    // file size.
                    C0_2.a(icon, "File max 5MB", null, 0L, $composer, 48, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 5: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    ImageVector icon = CheckBoxIcon.cached;
                    if (icon == null) {
                        // Builds the vector once and caches it
                        S0.e_2 builder = new S0.e_2("Filled.CheckBoxOutlineBlank", 24.0F, 24.0F, 24.0F, 24.0F, 0L, 0,
                                false, 96);
                        int fillType = S0.H_2.a;
                        M0.P_2 fill = new M0.P_2(M0.u_2.b);
                        G2.n_2 path = new G2.n_2(1);
                        path.k(19.0F, 5.0F);
                        path.p(14.0F);
                        path.g(5.0F);
                        path.o(5.0F);
                        path.h(14.0F);
                        // path.K is read into nodes so that a node can be added directly between
                        // path calls. The insertion point shapes the outline, and this same list
                        // is then handed to S0.e_2.a.
                        ArrayList nodes = path.K;
                        nodes.add(new S0.v_2(0.0F, -2.0F));
                        path.g(5.0F);
                        path.f(-1.1F, 0.0F, -2.0F, 0.9F, -2.0F, 2.0F);
                        path.p(14.0F);
                        path.f(0.0F, 1.1F, 0.9F, 2.0F, 2.0F, 2.0F);
                        path.h(14.0F);
                        path.f(1.1F, 0.0F, 2.0F, -0.9F, 2.0F, -2.0F);
                        path.o(5.0F);
                        path.f(0.0F, -1.1F, -0.9F, -2.0F, -2.0F, -2.0F);
                        path.d();
                        S0.e_2.a(builder, nodes, fill);
                        icon = builder.b();
                        CheckBoxIcon.cached = icon;
                    }
                    C0_2.a(icon, LocalizedText.get("Add checkbox", "Dodaj potrditveno polje"), null, 0L, $composer, 0, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 6: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    // V1_2.b takes the text first and $composer near the end, and every text case
                    // passes the same trailing 131070. Copy the whole call when adding a text
                    // case.
                    V1_2.b(LocalizedText.get("Search", "Iskanje"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 7: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    V1_2.b(LocalizedText.get("Decryption failed", "Dešifriranje ni uspelo"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 8: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    V1_2.b(LocalizedText.get("Message", "Sporočilo"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 9: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    V1_2.b(LocalizedText.get("Edit message", "Uredi sporočilo"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 10: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    V1_2.b(LocalizedText.get("Save unencrypted?", "Shrani nešifrirano?"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 11: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    // The text is a literal, so the number after $composer is 6 rather than the 0
                    // used with LocalizedText.get. Case 13 follows the same rule.
                    V1_2.b("The image will be saved to the Download folder without encryption. Anyone with access to the phone can open it. Continue?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 6, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 12: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    // This has the same text as case 10. It stays a separate index because
                    // ComposableSingletons wraps SaveUnencryptedPrompt and SaveUnencryptedDialog
                    // under different constants.
                    V1_2.b(LocalizedText.get("Save unencrypted?", "Shrani nešifrirano?"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 13: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    V1_2.b("The file will be written to device storage without encryption. Anyone with access to the phone can open it. Continue?", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 6, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 14: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    V1_2.b(LocalizedText.get("Write a comment…", "Napiši komentar…"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 15: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    V1_2.b(LocalizedText.get("Could not send", "Pošiljanje ni uspelo"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, $composer, 0, 0, 131070);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            case 16: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    // The fully qualified name is required here. Inside this class, the simple
                    // name BackIcon resolves to the static field of that name, not to the icon
                    // class.
                    C0_2.a(app.ui.pairing.BackIcon.get(), "Back", null, 0L, $composer, 48, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
            // Reached for AudioCallIcon (17) and for any index with no case of its own.
            default: {
                Composer $composer = (Composer) composerArg;
                int $changed = ((Number) changedArg).intValue();
                if (($changed & 3) != 2 || !$composer.C()) {
                    C0_2.a(PhoneIcon.get(), "Audio call", null, 0L, $composer, 48, 12);
                } else {
                    $composer.Q();
                }
                return unit;
            }
        }
    }
}
