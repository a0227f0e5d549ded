// Stand-in for the file provider of the OCR SDK's camera UI (authority com.baidu.ocr.ui.fileprovider):
// the support library's FileProvider under a name of its own, since a manifest names each class once.
package com.baidu.ocr.ui.camera;

import android.support.v4.content.FileProvider;

public class CameraFileProvider extends FileProvider {
}
