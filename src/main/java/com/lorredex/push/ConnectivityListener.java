/*
 * Receives each connectivity change with the context and broadcast intent that announced it.
 */
package com.lorredex.push;

import android.content.Context;
import android.content.Intent;

public interface ConnectivityListener {

	void onChange(Context context, Intent intent);

}
