/*
 * Declares a single-method callback that receives the clicked View.
 */
package com.elbelor.util.blDialog;

import android.view.View;

public interface BlOnClickListener {
    void onClick(View v);
}
