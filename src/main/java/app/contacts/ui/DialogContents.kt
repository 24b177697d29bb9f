package app.contacts.ui

/**
 * Shared composable content lambdas; [index] selects which content is emitted.
 */
class DialogContents(val index: Int) : Function2<t0.o_2, Int, Unit> {
  override fun invoke(composer: t0.o_2, changed: Int) {
      // Nothing changed and the composer may skip: jump to the end of the group.
      if ((changed and 3) == 2 && composer.C()) {
          composer.Q()
          return
      }
      // Any index without its own branch, including 29 and anything out of range, falls to the
      // else branch and shows the audio call text.
      when (index) {
          // The text comes from an app resource read through the composer, not from ui.ui.copy, so
          // its translations follow the resource system.
          0 -> q0.V1_2.b(Q3.W7.a(2131689511, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                  null, null, composer, 0, 0, 131070)
          // This literal bypasses ui.ui.copy, so it shows the same English text whatever language
          // the other entries use.
          1 -> q0.V1_2.b("Allow unrestricted battery so messages can arrive when the app is in the background.\n\nSamsung and other phones otherwise put the app to sleep.",
                  null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6,
                  0, 131070)
          2 -> q0.V1_2.b(ui.ui.copy("Device security", "Varnost naprave"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          // Also untranslated. It tells the user the identity key is kept in the app when hardware
          // key agreement is missing, so keep its meaning in step with that behaviour.
          3 -> q0.V1_2.b("This device cannot use a hardware security key (Android Keystore ECDH is not available).\n\nMessages are still encrypted, but the identity key is stored in the app. You are responsible for keeping this tablet or phone physically secure: lock screen, no unknown apps, and do not leave it unattended.",
                  null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 6,
                  0, 131070)
          4 -> q0.V1_2.b(ui.ui.copy("Hidden chats", "Skriti pogovori"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          5 -> q0.V1_2.b(ui.ui.copy("New group", "Nova skupina"), null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                  0, false, 0, 0, null, null, composer, 0, 0, 131070)
          6 -> q0.V1_2.b(ui.ui.copy("Group name", "Ime skupine"), null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                  0, false, 0, 0, null, null, composer, 0, 0, 131070)
          7 -> q0.V1_2.b(ui.ui.copy("Group invite", "Povabilo v skupino"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          8 -> q0.V1_2.b(ui.ui.copy("Rename contact", "Preimenuj stik"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          9 -> q0.V1_2.b(ui.ui.copy("Rename group", "Preimenuj skupino"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          // Renders the same text as index 6; editing one branch leaves the other unchanged.
          10 -> q0.V1_2.b(ui.ui.copy("Group name", "Ime skupine"), null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                  0, false, 0, 0, null, null, composer, 0, 0, 131070)
          11 -> q0.V1_2.b(ui.ui.copy("Delete group", "Izbri\u0161i skupino"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          // Emits a layout node by hand. The steps must keep this order: start the node, create or
          // reuse it, set policy, locals, hash and modifier, then close it with p(true).
          12 -> {
              val alignment = F0.b_2.U
              val modifierCompanion = F0.n_2.K
              val measurePolicy = c0.U_2.a(c0.l_2.a, alignment, composer, 48)
              val hash = composer.P
              val localMap = composer.m()
              val modifier = F0.a_2.d(modifierCompanion, composer)
              val factory = e1.j.b
              composer.Z()
              // While inserting, the node is created through the factory. Otherwise the existing
              // node is reused.
              if (composer.O) {
                  composer.l(factory)
              } else {
                  composer.i0()
              }
              t0.d_2.T(e1.j.f, measurePolicy, composer)
              t0.d_2.T(e1.j.e, localMap, composer)
              val setHash = e1.j.g
              // The hash is written only on insert or when it has changed, which avoids redundant
              // writes on recomposition.
              if (composer.O || composer.L() != hash) {
                  A.t_2.p(hash, composer, hash, setHash)
              }
              t0.d_2.T(e1.j.d, modifier, composer)
              // A 28-unit icon, then an 8-unit spacer, then the resource text, stacked in the
              // layout built above.
              Q3.l6_2.a(ui.HeaderIcon.painter(composer), null, androidx.compose.foundation.layout.c_2.j(modifierCompanion, 28), null, null, 0.0f, null,
                      composer, 432, 120)
              c0.d_2.a(androidx.compose.foundation.layout.c_2.n(8), composer)
              q0.V1_2.b(Q3.W7.a(2131689505, composer), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                      null, null, composer, 0, 0, 131070)
              composer.p(true)
          }
          13 -> {
              var icon = R3.z3_2.a
              // The vector is built on first use and stored in a static field, so later calls
              // reuse the same instance.
              if (icon == null) {
                  // The path coordinates are in the 24 by 24 viewport given here.
                  val builder = S0.e_2("Filled.Settings", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                  val fillType = S0.H_2.a
                  val brush = M0.P_2(M0.u_2.b)
                  val path = G2.n_2(1)
                  path.k(19.14f, 12.94f)
                  path.f(0.04f, -0.3f, 0.06f, -0.61f, 0.06f, -0.94f)
                  path.f(0.0f, -0.32f, -0.02f, -0.64f, -0.07f, -0.94f)
                  path.j(2.03f, -1.58f)
                  path.f(0.18f, -0.14f, 0.23f, -0.41f, 0.12f, -0.61f)
                  path.j(-1.92f, -3.32f)
                  path.f(-0.12f, -0.22f, -0.37f, -0.29f, -0.59f, -0.22f)
                  path.j(-2.39f, 0.96f)
                  path.f(-0.5f, -0.38f, -1.03f, -0.7f, -1.62f, -0.94f)
                  path.i(14.4f, 2.81f)
                  path.f(-0.04f, -0.24f, -0.24f, -0.41f, -0.48f, -0.41f)
                  path.h(-3.84f)
                  path.f(-0.24f, 0.0f, -0.43f, 0.17f, -0.47f, 0.41f)
                  path.i(9.25f, 5.35f)
                  path.e(8.66f, 5.59f, 8.12f, 5.92f, 7.63f, 6.29f)
                  path.i(5.24f, 5.33f)
                  path.f(-0.22f, -0.08f, -0.47f, 0.0f, -0.59f, 0.22f)
                  path.i(2.74f, 8.87f)
                  path.e(2.62f, 9.08f, 2.66f, 9.34f, 2.86f, 9.48f)
                  path.j(2.03f, 1.58f)
                  path.e(4.84f, 11.36f, 4.8f, 11.69f, 4.8f, 12.0f)
                  path.m(0.02f, 0.64f, 0.07f, 0.94f)
                  path.j(-2.03f, 1.58f)
                  path.f(-0.18f, 0.14f, -0.23f, 0.41f, -0.12f, 0.61f)
                  path.j(1.92f, 3.32f)
                  path.f(0.12f, 0.22f, 0.37f, 0.29f, 0.59f, 0.22f)
                  path.j(2.39f, -0.96f)
                  path.f(0.5f, 0.38f, 1.03f, 0.7f, 1.62f, 0.94f)
                  path.j(0.36f, 2.54f)
                  path.f(0.05f, 0.24f, 0.24f, 0.41f, 0.48f, 0.41f)
                  path.h(3.84f)
                  path.f(0.24f, 0.0f, 0.44f, -0.17f, 0.47f, -0.41f)
                  path.j(0.36f, -2.54f)
                  path.f(0.59f, -0.24f, 1.13f, -0.56f, 1.62f, -0.94f)
                  path.j(2.39f, 0.96f)
                  path.f(0.22f, 0.08f, 0.47f, 0.0f, 0.59f, -0.22f)
                  path.j(1.92f, -3.32f)
                  path.f(0.12f, -0.22f, 0.07f, -0.47f, -0.12f, -0.61f)
                  path.i(19.14f, 12.94f)
                  path.d()
                  // Second subpath, closed separately from the outer outline.
                  path.k(12.0f, 15.6f)
                  path.f(-1.98f, 0.0f, -3.6f, -1.62f, -3.6f, -3.6f)
                  path.m(1.62f, -3.6f, 3.6f, -3.6f)
                  path.m(3.6f, 1.62f, 3.6f, 3.6f)
                  path.l(13.98f, 15.6f, 12.0f, 15.6f)
                  path.d()
                  S0.e_2.a(builder, path.K, brush)
                  icon = builder.b()
                  R3.z3_2.a = icon
              }
              // The content description comes from a resource. Indices 14, 15, 19 and 23 pass
              // fixed English strings instead.
              q0.C0_2.a(icon, Q3.W7.a(2131689651, composer), null, 0L, composer, 0, 12)
          }
          14 -> q0.C0_2.a(R3.e3_2.a(), "New group", null, 0L, composer, 48, 12)
          15 -> {
              var icon = R3.N2_2.a
              // Cached the same way as the settings icon, in its own static field.
              if (icon == null) {
                  val builder = S0.e_2("Filled.Add", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                  val fillType = S0.H_2.a
                  val brush = M0.P_2(M0.u_2.b)
                  val path = G2.n_2(1)
                  // Worked example: the outline traces a plus whose arms are 2 wide and span 5 to
                  // 19. For instance, the horizontal bar covers x 5..19 and y 11..13.
                  path.k(19.0f, 13.0f)
                  path.h(-6.0f)
                  path.p(6.0f)
                  path.h(-2.0f)
                  path.p(-6.0f)
                  path.g(5.0f)
                  path.p(-2.0f)
                  path.h(6.0f)
                  path.o(5.0f)
                  path.h(2.0f)
                  path.p(6.0f)
                  path.h(6.0f)
                  path.p(2.0f)
                  path.d()
                  S0.e_2.a(builder, path.K, brush)
                  icon = builder.b()
                  R3.N2_2.a = icon
              }
              q0.C0_2.a(icon, "Add contact", null, 0L, composer, 48, 12)
          }
          16 -> q0.V1_2.b(ui.ui.copy("Display name", "Prikazno ime"), null, 0L, 0L, null, null, null, 0L, null, null,
                  0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          17 -> q0.V1_2.b(ui.ui.copy("All messages", "Vsa sporo\u010dila"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          18 -> q0.V1_2.b(ui.ui.copy("Search contacts and groups", "I\u0161\u010di stike in skupine"), null, 0L, 0L,
                  null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          19 -> q0.C0_2.a(R3.p3_2.a(), "Group menu", null, 0L, composer, 48, 12)
          20 -> q0.V1_2.b(ui.ui.copy("Open", "Odpri"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0,
                  0, null, null, composer, 0, 0, 131070)
          21 -> q0.V1_2.b(ui.ui.copy("Rename", "Preimenuj"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                  false, 0, 0, null, null, composer, 0, 0, 131070)
          22 -> q0.V1_2.b(ui.ui.copy("Delete", "Izbri\u0161i"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                  false, 0, 0, null, null, composer, 0, 0, 131070)
          23 -> q0.C0_2.a(R3.p3_2.a(), "Contact menu", null, 0L, composer, 48, 12)
          24 -> q0.V1_2.b(ui.ui.copy("Open chat", "Odpri klepet"), null, 0L, 0L, null, null, null, 0L, null, null, 0L,
                  0, false, 0, 0, null, null, composer, 0, 0, 131070)
          25 -> q0.V1_2.b(ui.ui.copy("User info", "Podatki o uporabniku"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          // Same text as index 25; the two are kept as separate entries.
          26 -> q0.V1_2.b(ui.ui.copy("User info", "Podatki o uporabniku"), null, 0L, 0L, null, null, null, 0L, null,
                  null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          // Same text as index 21.
          27 -> q0.V1_2.b(ui.ui.copy("Rename", "Preimenuj"), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0,
                  false, 0, 0, null, null, composer, 0, 0, 131070)
          28 -> q0.V1_2.b(ui.ui.copy("Change photo", "Zamenjaj sliko"), null, 0L, 0L, null, null, null, 0L, null, null,
                  0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
          else -> q0.V1_2.b(ui.ui.copy("Audio call", "Glasovni klic"), null, 0L, 0L, null, null, null, 0L, null, null,
                  0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
      }
  }
  companion object {
      /**
       * Each field's constructor argument must match its branch in invoke. A wrong number silently
       * shows different content.
       */
      @JvmField
      val ResourceTextScreen = DialogContents(0)

      @JvmField
      val BatteryNotice = DialogContents(1)

      @JvmField
      val DeviceSecurityTitle = DialogContents(2)

      @JvmField
      val HardwareKeyNotice = DialogContents(3)

      @JvmField
      val HiddenChatsTitle = DialogContents(4)

      @JvmField
      val NewGroupTitle = DialogContents(5)

      @JvmField
      val GroupNameTitle = DialogContents(6)

      @JvmField
      val GroupInviteTitle = DialogContents(7)

      @JvmField
      val RenameContactTitle = DialogContents(8)

      @JvmField
      val RenameGroupTitle = DialogContents(9)

      @JvmField
      val GroupNameLabel = DialogContents(10)

      @JvmField
      val DeleteGroupTitle = DialogContents(11)

      @JvmField
      val GroupSettingsScreen = DialogContents(12)

      @JvmField
      val SettingsIconScreen = DialogContents(13)

      @JvmField
      val NewGroupIconScreen = DialogContents(14)

      @JvmField
      val AddContactIconScreen = DialogContents(15)

      @JvmField
      val DisplayNameTitle = DialogContents(16)

      @JvmField
      val AllMessagesTitle = DialogContents(17)

      @JvmField
      val SearchHintTitle = DialogContents(18)

      @JvmField
      val GroupMenuIconScreen = DialogContents(19)

      @JvmField
      val OpenTitle = DialogContents(20)

      @JvmField
      val RenameTitle = DialogContents(21)

      @JvmField
      val DeleteTitle = DialogContents(22)

      @JvmField
      val ContactMenuIconScreen = DialogContents(23)

      @JvmField
      val OpenChatTitle = DialogContents(24)

      @JvmField
      val UserInfoTitle = DialogContents(25)

      @JvmField
      val UserInfoTitleAlt = DialogContents(26)

      @JvmField
      val RenameTitleAlt = DialogContents(27)

      @JvmField
      val ChangePhotoTitle = DialogContents(28)

      @JvmField
      val AudioCallTitle = DialogContents(29)
  }
}
