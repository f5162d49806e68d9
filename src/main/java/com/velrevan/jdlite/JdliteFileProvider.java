package com.velrevan.jdlite;

import androidx.core.content.FileProvider;

/**
 * Subclass of FileProvider so it can be declared as its own provider.
 */
public class JdliteFileProvider extends FileProvider {

}
