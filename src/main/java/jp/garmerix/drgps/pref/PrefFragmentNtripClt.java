/*
 * Reuses PrefFragmentNtripCltBase, overriding only the view-model creation extras with an empty
 * set.
 */
package jp.garmerix.drgps.pref;

import androidx.lifecycle.viewmodel.CreationExtras;

public class PrefFragmentNtripClt extends PrefFragmentNtripCltBase{

    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }
}
