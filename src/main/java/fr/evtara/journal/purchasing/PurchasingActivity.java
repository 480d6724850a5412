package fr.evtara.journal.purchasing;

import fr.evtara.journal.utils.DpsActivity;

/**
 * An activity that can host a store's purchase: purchase operations run their store dialogs and
 * alerts on it.
 */
public abstract class PurchasingActivity extends DpsActivity
{
}
