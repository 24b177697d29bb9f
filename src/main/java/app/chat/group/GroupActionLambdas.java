/*
 * Renders a fixed set of small pieces of composable content, text labels and vector icons, from
 * one class whose index field picks the branch that invoke runs. Each public static constant wraps
 * one index and acts as a Kotlin Function2 taking a composer and an int-valued change mask. Every
 * branch first tests the low two bits of that mask together with composer.C(), and then either
 * emits its content or calls composer.Q(). Branches that draw their own vectors build each vector
 * on first use and keep it in a static field of another class, so later calls reuse it. Most text
 * branches pass an English and a Slovenian string to LocalizedText.select and render whatever it
 * returns.
 */
package app.chat.group;

import app.chat.ui.LocalizedText;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import R3.C2_2;
import R3.D2_2;
import R3.O2_2;
import R3.X2_2;
import R3.Z2_2;
import R3.b3_2;
import R3.e3_2;
import R3.h3_2;
import R3.p3_2;
import R3.q3_2;
import R3.t3_2;
import R3.x3_2;

import S0.H_2;
import S0.e_2;
import S0.f_2;
import S0.r_2;
import S0.v_2;

import M0.P_2;
import M0.u_2;

import q0.C0_2;
import q0.V1_2;

import t0.o_2;

import java.util.ArrayList;

/** Composable content lambdas of the group screens, selected by index. */
public final class GroupActionLambdas implements Function2 {
    /**
     * Each constant fixes one index for the switch in invoke, and backIcon takes case 0. The
     * constants are shared instances, so every caller using the same constant gets the same
     * branch.
     */
    public static final GroupActionLambdas backIcon = new GroupActionLambdas(0);
    /**
     * Index 1 and index 23 run identical code, so removeMembersTitle and removeMembersButtonTitle
     * render the same text.
     */
    public static final GroupActionLambdas removeMembersTitle = new GroupActionLambdas(1);
    /**
     * Index 2 draws a vector that is built the first time this branch runs and then cached in
     * X2_2.a.
     */
    public static final GroupActionLambdas deleteIcon = new GroupActionLambdas(2);
    public static final GroupActionLambdas addMembersTitle = new GroupActionLambdas(3);
    /**
     * Index 4 follows the same build-once pattern as index 2, with q3_2.a as its cache.
     */
    public static final GroupActionLambdas personAddIcon = new GroupActionLambdas(4);
    public static final GroupActionLambdas leaveGroupTitle = new GroupActionLambdas(5);
    /**
     * Index 6 caches its self-built vector in b3_2.a.
     */
    public static final GroupActionLambdas exitToAppIcon = new GroupActionLambdas(6);
    public static final GroupActionLambdas searchTitle = new GroupActionLambdas(7);
    /**
     * Index 8 caches its vector in h3_2.a. It is the only self-built icon whose branch passes a
     * string, "Send image", as the second argument.
     */
    public static final GroupActionLambdas sendImageIcon = new GroupActionLambdas(8);
    /**
     * Indexes 9, 10 and 11 do not build a vector themselves. They call x3_2.a(), O2_2.a() and
     * D2_2.a() on every run, so any caching is left to those calls.
     */
    public static final GroupActionLambdas searchInGroupIcon = new GroupActionLambdas(9);
    public static final GroupActionLambdas sendFileIcon = new GroupActionLambdas(10);
    public static final GroupActionLambdas sendIcon = new GroupActionLambdas(11);
    public static final GroupActionLambdas sendImageQuestion = new GroupActionLambdas(12);
    public static final GroupActionLambdas leaveGroupQuestion = new GroupActionLambdas(13);
    /**
     * Index 14 passes a literal English sentence straight to V1_2.b without going through
     * LocalizedText.select, so its text does not vary with whatever select would pick.
     */
    public static final GroupActionLambdas leaveGroupWarning = new GroupActionLambdas(14);
    public static final GroupActionLambdas groupSettingsIcon = new GroupActionLambdas(15);
    /**
     * Index 16 renders the literal "Rename group", while index 22 sends that phrase and a
     * Slovenian one through select. The two constants can therefore show different text.
     */
    public static final GroupActionLambdas renameGroupPlainTitle = new GroupActionLambdas(16);
    public static final GroupActionLambdas groupNameTitle = new GroupActionLambdas(17);
    public static final GroupActionLambdas inviteToGroupTitle = new GroupActionLambdas(18);
    public static final GroupActionLambdas userIdHint = new GroupActionLambdas(19);
    public static final GroupActionLambdas usernameHint = new GroupActionLambdas(20);
    /**
     * Index 21 and index 27 run identical code, so membersTitle and membersHeading produce the
     * same output.
     */
    public static final GroupActionLambdas membersTitle = new GroupActionLambdas(21);
    public static final GroupActionLambdas renameGroupTitle = new GroupActionLambdas(22);
    public static final GroupActionLambdas removeMembersButtonTitle = new GroupActionLambdas(23);
    public static final GroupActionLambdas editIcon = new GroupActionLambdas(24);
    public static final GroupActionLambdas changePictureTitle = new GroupActionLambdas(25);
    public static final GroupActionLambdas cameraIcon = new GroupActionLambdas(26);
    public static final GroupActionLambdas membersHeading = new GroupActionLambdas(27);
    /**
     * Index 28 has no case of its own and falls to default, which is the same branch any index
     * outside 0 to 27 reaches.
     */
    public static final GroupActionLambdas fallbackIcon = new GroupActionLambdas(28);

    /**
     * Read only by the switch in invoke and fixed at construction. Values 0 to 27 select a
     * dedicated branch. Every other int, negatives included, selects the default icon branch.
     */
    public final int index;

    /**
     * The constructor is public and does no range check, so code can create instances beyond the
     * 29 constants. An index such as 99 or -1 behaves exactly like fallbackIcon.
     */
    public GroupActionLambdas(int index) {
        this.index = index;
    }

    @Override
    public Object invoke(Object composerArg, Object changedArg) {
        // Each case repeats the same guard and cast steps instead of sharing them. A change to the
        // guard has to be made in all 29 branches, default included, to keep them consistent.
        switch (index) {
            case 0: {
                // The cast happens before the guard, so a non-o_2 argument fails even when the
                // branch would have called only Q().
                o_2 composer = (o_2)composerArg;
                // intValue() narrows any Number type to an int. Narrowing a Long keeps its low
                // bits, so only the low 32 bits reach the test that follows. For example, Long 6
                // gives 6, and 6 & 3 gives 2.
                int changed = ((Number)changedArg).intValue();
                // Worked example. With changed = 0, 0 & 3 is 0, not 2, so the content is emitted
                // and composer.C() is never called because of short-circuit evaluation. With
                // changed = 6, 6 & 3 is 2, so the result of C() decides: true leads to Q(), false
                // still emits the content.
                if ((changed & 3) != 2 || !composer.C()) {
                    C0_2.a(C2_2.a(), "Back", null, 0L, composer, 48, 12);
                } else {
                    // Q() is the only call on the other path; no label or icon is emitted when it
                    // runs.
                    composer.Q();
                }
                // All branches return Unit.INSTANCE rather than null, matching the Kotlin Unit
                // return that Function2 callers receive.
                return Unit.INSTANCE;
            }
            case 1: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Text branches pass the same trailing arguments: 0, 0 and 131070 after the
                    // composer. Only the text and, in indexes 14 and 16, the argument right after
                    // composer (6 instead of 0) differ, so copy this call exactly when adding a
                    // label.
                    V1_2.b(LocalizedText.select("Remove members", "Odstrani člane"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // A null value in X2_2.a means the vector has not been built yet. Once it is
                    // assigned, every later run of this branch skips the whole building block.
                    f_2 imageVector = X2_2.a;
                    if (imageVector == null) {
                        // The name string and the four 24.0f sizes go into the builder. The sizes
                        // are the same as those of every other vector built in this class.
                        e_2 builder = new e_2("Filled.Delete", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = H_2.a;
                        long color = u_2.b;
                        // A fresh P_2 is made from the color read out of u_2.b on each build.
                        // Since the build happens once per cache, each cached vector holds one
                        // such fill.
                        P_2 fill = new P_2(color);
                        // The pathBuilder calls run in a fixed order. Its field K is then passed
                        // with the fill to e_2.a, and builder.b() produces the vector, so those
                        // two calls must come after all path calls.
                        G2.n_2 pathBuilder = new G2.n_2(1);
                        pathBuilder.k(6.0f, 19.0f);
                        pathBuilder.f(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f);
                        pathBuilder.h(8.0f);
                        pathBuilder.f(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                        pathBuilder.o(7.0f);
                        pathBuilder.g(6.0f);
                        pathBuilder.p(12.0f);
                        pathBuilder.d();
                        pathBuilder.k(19.0f, 4.0f);
                        pathBuilder.h(-3.5f);
                        pathBuilder.j(-1.0f, -1.0f);
                        pathBuilder.h(-5.0f);
                        pathBuilder.j(-1.0f, 1.0f);
                        pathBuilder.g(5.0f);
                        pathBuilder.p(2.0f);
                        pathBuilder.h(14.0f);
                        pathBuilder.o(4.0f);
                        pathBuilder.d();
                        e_2.a(builder, pathBuilder.K, fill);
                        imageVector = builder.b();
                        // The cache lives in X2_2, not in this instance, so every caller and every
                        // GroupActionLambdas instance with index 2 share one built vector.
                        X2_2.a = imageVector;
                    }
                    // Self-built icons other than index 8 pass null as the second argument, unlike
                    // the "Back" and "Send" branches, which pass a string there.
                    C0_2.a(imageVector, null, null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // select receives the English text first and the Slovenian text second. Which
                    // one is returned is decided inside LocalizedText, not here.
                    V1_2.b(LocalizedText.select("Add members", "Dodaj člane"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // The q3_2.a cache works like X2_2.a in index 2. A non-null value is drawn as
                    // is, with no rebuild.
                    f_2 imageVector = q3_2.a;
                    if (imageVector == null) {
                        e_2 builder = new e_2("Filled.PersonAdd", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = H_2.a;
                        long color = u_2.b;
                        P_2 fill = new P_2(color);
                        G2.n_2 pathBuilder = new G2.n_2(1);
                        pathBuilder.k(15.0f, 12.0f);
                        pathBuilder.f(2.21f, 0.0f, 4.0f, -1.79f, 4.0f, -4.0f);
                        pathBuilder.m(-1.79f, -4.0f, -4.0f, -4.0f);
                        pathBuilder.m(-4.0f, 1.79f, -4.0f, 4.0f);
                        pathBuilder.m(1.79f, 4.0f, 4.0f, 4.0f);
                        pathBuilder.d();
                        pathBuilder.k(6.0f, 10.0f);
                        pathBuilder.i(6.0f, 7.0f);
                        pathBuilder.i(4.0f, 7.0f);
                        pathBuilder.p(3.0f);
                        pathBuilder.i(1.0f, 10.0f);
                        pathBuilder.p(2.0f);
                        pathBuilder.h(3.0f);
                        pathBuilder.p(3.0f);
                        pathBuilder.h(2.0f);
                        pathBuilder.p(-3.0f);
                        pathBuilder.h(3.0f);
                        pathBuilder.p(-2.0f);
                        pathBuilder.i(6.0f, 10.0f);
                        pathBuilder.d();
                        pathBuilder.k(15.0f, 14.0f);
                        pathBuilder.f(-2.67f, 0.0f, -8.0f, 1.34f, -8.0f, 4.0f);
                        pathBuilder.p(2.0f);
                        pathBuilder.h(16.0f);
                        pathBuilder.p(-2.0f);
                        pathBuilder.f(0.0f, -2.66f, -5.33f, -4.0f, -8.0f, -4.0f);
                        pathBuilder.d();
                        e_2.a(builder, pathBuilder.K, fill);
                        imageVector = builder.b();
                        // After this assignment the PersonAdd vector is reused for the lifetime of
                        // q3_2's static state.
                        q3_2.a = imageVector;
                    }
                    C0_2.a(imageVector, null, null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 5: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // The label for leaving is localized through select, while the warning text in
                    // index 14 is not.
                    V1_2.b(LocalizedText.select("Leave group", "Zapusti skupino"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // b3_2.a starts out null until this branch first runs with content to emit.
                    // The guard must let the content through at least once before the cache is
                    // filled.
                    f_2 imageVector = b3_2.a;
                    if (imageVector == null) {
                        e_2 builder = new e_2("Filled.ExitToApp", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = H_2.a;
                        long color = u_2.b;
                        P_2 fill = new P_2(color);
                        G2.n_2 pathBuilder = new G2.n_2(1);
                        pathBuilder.k(10.09f, 15.59f);
                        pathBuilder.i(11.5f, 17.0f);
                        pathBuilder.j(5.0f, -5.0f);
                        pathBuilder.j(-5.0f, -5.0f);
                        pathBuilder.j(-1.41f, 1.41f);
                        pathBuilder.i(12.67f, 11.0f);
                        pathBuilder.g(3.0f);
                        pathBuilder.p(2.0f);
                        pathBuilder.h(9.67f);
                        pathBuilder.j(-2.58f, 2.59f);
                        pathBuilder.d();
                        pathBuilder.k(19.0f, 3.0f);
                        pathBuilder.g(5.0f);
                        pathBuilder.f(-1.11f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
                        pathBuilder.p(4.0f);
                        pathBuilder.h(2.0f);
                        pathBuilder.o(5.0f);
                        pathBuilder.h(14.0f);
                        pathBuilder.p(14.0f);
                        pathBuilder.g(5.0f);
                        pathBuilder.p(-4.0f);
                        pathBuilder.g(3.0f);
                        pathBuilder.p(4.0f);
                        pathBuilder.f(0.0f, 1.1f, 0.89f, 2.0f, 2.0f, 2.0f);
                        pathBuilder.h(14.0f);
                        pathBuilder.f(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                        pathBuilder.o(5.0f);
                        pathBuilder.f(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                        pathBuilder.d();
                        e_2.a(builder, pathBuilder.K, fill);
                        imageVector = builder.b();
                        // Storing the vector here means a later run that reaches the content path
                        // goes straight to drawing it.
                        b3_2.a = imageVector;
                    }
                    C0_2.a(imageVector, null, null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 7: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Index 7's label is "Search", while index 9 passes "Search in group"
                    // alongside its icon. These are separate strings that are not shared.
                    V1_2.b(LocalizedText.select("Search", "Išči"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // This cache is kept in h3_2.a, apart from the other icon caches, so each icon
                    // is built independently.
                    f_2 imageVector = h3_2.a;
                    if (imageVector == null) {
                        e_2 builder = new e_2("Filled.Image", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = H_2.a;
                        long color = u_2.b;
                        P_2 fill = new P_2(color);
                        G2.n_2 pathBuilder = new G2.n_2(1);
                        pathBuilder.k(21.0f, 19.0f);
                        pathBuilder.o(5.0f);
                        pathBuilder.f(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                        pathBuilder.g(5.0f);
                        pathBuilder.f(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
                        pathBuilder.p(14.0f);
                        pathBuilder.f(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f);
                        pathBuilder.h(14.0f);
                        pathBuilder.f(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                        pathBuilder.d();
                        pathBuilder.k(8.5f, 13.5f);
                        pathBuilder.j(2.5f, 3.01f);
                        pathBuilder.i(14.5f, 12.0f);
                        pathBuilder.j(4.5f, 6.0f);
                        pathBuilder.g(5.0f);
                        pathBuilder.j(3.5f, -4.5f);
                        pathBuilder.d();
                        e_2.a(builder, pathBuilder.K, fill);
                        imageVector = builder.b();
                        // Only the build path assigns h3_2.a. If the guard always sends the branch
                        // to Q(), the vector is never built.
                        h3_2.a = imageVector;
                    }
                    C0_2.a(imageVector, "Send image", null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // x3_2.a() is called every time the content path runs, so no cache field is
                    // read or written in this branch.
                    C0_2.a(x3_2.a(), "Search in group", null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 10: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // O2_2.a() is called on each emitting run, in the same pattern as index 9.
                    C0_2.a(O2_2.a(), "Send file", null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 11: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // D2_2.a() is called on each emitting run, and "Send" is passed as the second
                    // argument.
                    C0_2.a(D2_2.a(), "Send", null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 12: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // A question label whose text comes from select, with the same trailing
                    // arguments as the other text branches.
                    V1_2.b(LocalizedText.select("Send image?", "Pošlji sliko?"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 13: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // The question form of index 5's label, with the question mark included in
                    // both strings passed to select.
                    V1_2.b(LocalizedText.select("Leave group?", "Zapusti skupino?"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 14: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Unlike most text branches, this one passes 6 rather than 0 after the
                    // composer, and its string is a literal with no alternative text.
                    V1_2.b("You will leave this group. Contacts and encryption keys for members stay on your phone. You can delete a contact separately if you no longer want to talk to them.", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 15: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // p3_2.a() supplies the icon fresh on each emitting run, with "Group settings"
                    // as the second argument.
                    C0_2.a(p3_2.a(), "Group settings", null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 16: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Together with index 14, this is one of the two text branches that pass 6
                    // after the composer and skip select.
                    V1_2.b("Rename group", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 17: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // A localized label for the group name. Its two strings go to select in
                    // English-then-Slovenian order like the others.
                    V1_2.b(LocalizedText.select("Group name", "Ime skupine"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 18: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Same call shape as the other localized labels; only the two strings differ.
                    V1_2.b(LocalizedText.select("Invite to group", "Povabi v skupino"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 19: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Both strings begin with a connective word, so the text reads as the second
                    // of two input choices rather than standing alone.
                    V1_2.b(LocalizedText.select("Or User ID / username", "Ali ID / uporabniško ime"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 20: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // The ellipsis after "user-" is a single character inside both strings and is
                    // rendered as is.
                    V1_2.b(LocalizedText.select("user-… or username", "user-… ali uporabniško ime"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 21: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Identical to index 27. Changing one without the other makes the two
                    // constants diverge.
                    V1_2.b(LocalizedText.select("Members", "Člani"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 22: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // The localized counterpart of index 16's fixed "Rename group" text.
                    V1_2.b(LocalizedText.select("Rename group", "Preimenuj skupino"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 23: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // This code matches index 1 word for word, so the two constants cannot be told
                    // apart by their output.
                    V1_2.b(LocalizedText.select("Remove members", "Odstrani člane"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 24: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // The Edit vector is cached in Z2_2.a with the same null-check-then-build
                    // steps as the other self-built icons.
                    f_2 imageVector = Z2_2.a;
                    if (imageVector == null) {
                        e_2 builder = new e_2("Filled.Edit", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = H_2.a;
                        long color = u_2.b;
                        P_2 fill = new P_2(color);
                        G2.n_2 pathBuilder = new G2.n_2(1);
                        pathBuilder.k(3.0f, 17.25f);
                        pathBuilder.o(21.0f);
                        pathBuilder.h(3.75f);
                        pathBuilder.i(17.81f, 9.94f);
                        pathBuilder.j(-3.75f, -3.75f);
                        pathBuilder.i(3.0f, 17.25f);
                        pathBuilder.d();
                        pathBuilder.k(20.71f, 7.04f);
                        pathBuilder.f(0.39f, -0.39f, 0.39f, -1.02f, 0.0f, -1.41f);
                        pathBuilder.j(-2.34f, -2.34f);
                        pathBuilder.f(-0.39f, -0.39f, -1.02f, -0.39f, -1.41f, 0.0f);
                        pathBuilder.j(-1.83f, 1.83f);
                        pathBuilder.j(3.75f, 3.75f);
                        pathBuilder.j(1.83f, -1.83f);
                        pathBuilder.d();
                        e_2.a(builder, pathBuilder.K, fill);
                        imageVector = builder.b();
                        // Assigned only after builder.b() returns, so the cache never holds a
                        // half-built vector from this branch.
                        Z2_2.a = imageVector;
                    }
                    C0_2.a(imageVector, null, null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 25: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // A localized label for changing the picture, emitted only when the guard lets
                    // content through.
                    V1_2.b(LocalizedText.select("Change picture", "Zamenjaj sliko"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 26: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // The PhotoCamera vector is cached in t3_2.a. Unlike the other self-built
                    // icons, it receives two separate fills before it is built.
                    f_2 imageVector = t3_2.a;
                    if (imageVector == null) {
                        e_2 builder = new e_2("Filled.PhotoCamera", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96);
                        int fillType = H_2.a;
                        long color = u_2.b;
                        P_2 fill = new P_2(color);
                        // Lens circle, built from explicit path nodes
                        ArrayList nodes = new ArrayList<>(32);
                        nodes.add(new S0.n_2(12.0f, 12.0f));
                        nodes.add(new v_2(-3.2f, 0.0f));
                        nodes.add(new r_2(3.2f, 3.2f, 0.0f, true, true, 6.4f, 0.0f));
                        nodes.add(new r_2(3.2f, 3.2f, 0.0f, true, true, -6.4f, 0.0f));
                        // The node list goes into the builder before the pathBuilder path, so the
                        // two fills are added in this order. builder.b() runs only after both have
                        // been added.
                        e_2.a(builder, nodes, fill);
                        // fill2 is a second P_2 made from the same color value, so each e_2.a call
                        // gets its own fill object.
                        P_2 fill2 = new P_2(color);
                        G2.n_2 pathBuilder = new G2.n_2(1);
                        pathBuilder.k(9.0f, 2.0f);
                        pathBuilder.i(7.17f, 4.0f);
                        pathBuilder.i(4.0f, 4.0f);
                        pathBuilder.f(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f);
                        pathBuilder.p(12.0f);
                        pathBuilder.f(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f);
                        pathBuilder.h(16.0f);
                        pathBuilder.f(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f);
                        pathBuilder.i(22.0f, 6.0f);
                        pathBuilder.f(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f);
                        pathBuilder.h(-3.17f);
                        pathBuilder.i(15.0f, 2.0f);
                        pathBuilder.i(9.0f, 2.0f);
                        pathBuilder.d();
                        pathBuilder.k(12.0f, 17.0f);
                        pathBuilder.f(-2.76f, 0.0f, -5.0f, -2.24f, -5.0f, -5.0f);
                        pathBuilder.m(2.24f, -5.0f, 5.0f, -5.0f);
                        pathBuilder.m(5.0f, 2.24f, 5.0f, 5.0f);
                        pathBuilder.m(-2.24f, 5.0f, -5.0f, 5.0f);
                        pathBuilder.d();
                        e_2.a(builder, pathBuilder.K, fill2);
                        imageVector = builder.b();
                        // Both parts are stored together as one vector, so later runs draw both
                        // without rebuilding either.
                        t3_2.a = imageVector;
                    }
                    C0_2.a(imageVector, null, null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            case 27: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // Same text and arguments as index 21.
                    V1_2.b(LocalizedText.select("Members", "Člani"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
            // Handles index 28 and every index with no case of its own, so an out-of-range index
            // still draws an icon instead of throwing.
            default: {
                o_2 composer = (o_2)composerArg;
                int changed = ((Number)changedArg).intValue();
                if ((changed & 3) != 2 || !composer.C()) {
                    // e3_2.a() is called on each emitting run and its result is drawn with no
                    // second string, like the unlabeled icon branches.
                    C0_2.a(e3_2.a(), null, null, 0L, composer, 48, 12);
                } else {
                    composer.Q();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
