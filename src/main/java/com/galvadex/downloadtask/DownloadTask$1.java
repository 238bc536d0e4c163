package com.galvadex.downloadtask;

/**
 * Empty class; holds no state or behaviour.
 */
class DownloadTask$1 {
}
