/*
 * Abstract base whose constructor passes three null arguments and false to
 * GetCustomCredentialOption.
 */
package credentials.options;

import androidx.credentials.GetCustomCredentialOption;

public abstract class CustomCredentialOptionBase extends GetCustomCredentialOption {

    protected CustomCredentialOptionBase() {
        super(null, null, null, false);
    }
}
