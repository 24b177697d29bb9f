/*
 * Builds a delete confirmation UI in two layers chosen by kind. Any kind other than 0 draws a
 * HeaderBar with a fixed title and, as its third argument, a remembered kind-0 copy of this class.
 * Kind 0 draws a button whose click runs a ConditionalAction over the same states. Both layers
 * share the confirm-delete and password-error states, the delete callback and the enabled flag.
 */
package app.settings;

import app.core.VoidValue;
import app.functions.BinaryFunction;
import app.functions.NullaryFunction;
import app.lambdas.KeyedLambdas;
import app.runtime.SlotMarkers;
import app.runtime.UiComposer;
import app.runtime.WritableState;
import app.widgets.ButtonComponent;
import app.widgets.HeaderBar;

public final class StatefulContent implements BinaryFunction {
    public final WritableState $confirmDelete$delegate;
    public final boolean $enabled;
    public final WritableState $passwordError$delegate;
    public final int kind;
    public final NullaryFunction $onDelete;

    public StatefulContent(final int kind, final NullaryFunction onDelete, final WritableState confirmDelete$delegate, final WritableState passwordError$delegate, final boolean enabled) {
        this.kind = kind;
        this.$enabled = enabled;
        this.$confirmDelete$delegate = confirmDelete$delegate;
        this.$onDelete = onDelete;
        this.$passwordError$delegate = passwordError$delegate;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            case 0: {
                final UiComposer composer = (UiComposer)o;
                // Skipping needs the low two bits of the flag argument to equal 2 and the composer
                // to be skipping. A value of 2 qualifies, while 3 gives 3 & 3 = 3 and always
                // draws.
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                }
                else {
                    // This opens a group holding the remembered click action. endGroup closes it
                    // before the button is drawn, so the two calls must stay paired.
                    composer.startGroup(7983024);
                    final boolean enabled = this.$enabled;
                    final boolean g = composer.changedFlag(enabled);
                    final WritableState confirmDelete = this.$confirmDelete$delegate;
                    // The single | keeps every change check running, even when an earlier check
                    // already reports a change.
                    final boolean changed = g | composer.changedInstance(confirmDelete);
                    final NullaryFunction onDelete = this.$onDelete;
                    final boolean changedAny = changed | composer.changedInstance(onDelete);
                    Object remembered = composer.rememberedValue();
                    // The click action is rebuilt only when one of its inputs changed.
                    if (changedAny || remembered == SlotMarkers.EMPTY) {
                        // With enabled true and confirm-delete still false, a click sets the
                        // password-error state to true instead of calling onDelete. In every other
                        // case onDelete runs.
                        remembered = new ConditionalAction(1, onDelete, confirmDelete, this.$passwordError$delegate, enabled);
                        composer.updateRememberedValue(remembered);
                    }
                    final NullaryFunction nullaryFunction = (NullaryFunction)remembered;
                    composer.endGroup(false);
                    ButtonComponent.render(nullaryFunction, null, false, null, null, ComposableSingletons.buttonContent, composer, 196608, 30);
                }
                return VoidValue.INSTANCE;
            }
            default: {
                final UiComposer composer = (UiComposer)o;
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                }
                else {
                    // The inner copy is created with kind 0 from this instance's fields.
                    // KeyedLambdas.remember keeps it in the composer under a fixed key.
                    HeaderBar.render(ComposableSingletons.titleContent, null, KeyedLambdas.remember(-1678533747, new StatefulContent(0, this.$onDelete, this.$confirmDelete$delegate, this.$passwordError$delegate, this.$enabled), composer), null, 0.0F, null, null, composer, 390, 250);
                }
                return VoidValue.INSTANCE;
            }
        }
    }
}
