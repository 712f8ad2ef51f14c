/*
 * Downloads a file over HTTP into the app's cache, reports progress to a dialog and hands the
 * result to the activity. run wraps download so that an exception becomes a
 * ShowDownloadErrorAction on the UI thread. download builds the request from the WebView's cookies
 * and, for the page's own host, adds referer and origin headers. It names the file from the URL or
 * Content-Disposition, streams it to disk, rejects files under 50000 bytes, and unpacks ZIPs
 * unless the core is an arcade one. UI changes are posted with runOnUiThread, and the loops stop
 * silently once the activity is finishing or destroyed.
 */
package app.pelbefen

import android.app.AlertDialog
import android.net.Uri
import android.util.Base64
import android.util.Log
import android.webkit.CookieManager
import android.widget.ProgressBar
import android.widget.TextView
import com.garderex.player.MainActivity
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlin.jvm.internal.Ref

class PelbeFenTask(
    private val activity: MainActivity,
    private val url: String,
    private val userAgent: String,
    private val referer: String,
    private val contextHolder: ContextHolder,
    private val fileName: String,
    private val core: String?,
    private val progressBar: ProgressBar,
    private val progressText: TextView,
    private val dialog: AlertDialog
) : Runnable {

    /**
     * Catches exceptions from download, including the status, size and ZIP checks it throws
     * itself; a plain return from download posts nothing.
     */
    override fun run() {
        try {
            download()
        } catch (e: Exception) {
            Log.e("ROM_DOWNLOAD", "Erro no download: ", e)
            activity.runOnUiThread(
                ShowDownloadErrorAction(
                    activity,
                    dialog,
                    contextHolder,
                    e,
                    0
                )
            )
        }
    }

    private fun download() {
        // The page URL is read first so that the cookie fallback and the same-host headers are
        // judged against the page the user is on.
        val currentUrl = activity.currentUrl
        if (activity.isFinishing || activity.isDestroyed) return

        // Only spaces are escaped, e.g. "a b.zip" becomes "a%20b.zip". The same string is used for
        // cookie lookup and file naming.
        val cleanUrl = url.replace(" ", "%20")
        val urlObj = URL(cleanUrl)
        val connection = urlObj.openConnection() as HttpURLConnection

        // Credentials written as user:pass@host become a Basic Authorization header built from
        // their UTF-8 bytes.
        val urlUserInfo = urlObj.userInfo
        if (urlUserInfo != null && !urlUserInfo.isBlank()) {
            val auth = Base64.encodeToString(
                urlUserInfo.toByteArray(Charsets.UTF_8),
                Base64.NO_WRAP
            )
            connection.setRequestProperty("Authorization", "Basic $auth")
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.flush()

        var cookie = cookieManager.getCookie(cleanUrl)
        // Hosts must match exactly, so cdn.example.com and example.com count as different hosts.
        val isSameDomain = Uri.parse(cleanUrl).host == Uri.parse(currentUrl).host

        // An empty cookie falls back to the page URL's cookies only when the host is the same.
        if ((cookie.isNullOrBlank()) && isSameDomain) {
            cookie = cookieManager.getCookie(currentUrl)
        }

        if (!cookie.isNullOrBlank()) {
            connection.setRequestProperty("Cookie", cookie)

            // Falhas ao ler o token XSRF são ignoradas e o download continua
            try {
                var xsrfToken: String? = null
                // The cookie string is split on "; " and the first XSRF-TOKEN= pair wins. Its
                // value after the first '=' loses its quotes, so XSRF-TOKEN="abc" sends abc in
                // both token headers.
                for (pair in cookie.split("; ")) {
                    if (pair.startsWith("XSRF-TOKEN=")) {
                        xsrfToken = pair
                        break
                    }
                }

                xsrfToken?.let { token ->
                    val cleanToken = token.substringAfter("=").replace("\"", "")
                    if (!cleanToken.isBlank()) {
                        connection.setRequestProperty("X-XSRF-TOKEN", cleanToken)
                        connection.setRequestProperty("X-CSRF-TOKEN", cleanToken)
                    }
                }
            } catch (ignored: Exception) {
            }
        }

        connection.setRequestProperty("User-Agent", userAgent)
        connection.setRequestProperty("Accept", "*/*")
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag())

        val context = contextHolder.context

        if (isSameDomain) {
            connection.setRequestProperty("Referer", referer)
            connection.setRequestProperty("Origin", URL(currentUrl).let { URL(it.protocol, it.host, it.port, "").toString() })
            connection.setRequestProperty("X-Requested-With", context.packageName)
        }

        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.connect()

        // Any status other than 200 aborts with an exception that run reports.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            throw Exception("HTTP Error: ${connection.responseCode}")
        }

        val inputStream = BufferedInputStream(connection.inputStream)
        var realFileName: String

        // Takes the text after the last slash, minus any query; if there is no slash, the whole
        // URL is used.
        val urlPathSegment = cleanUrl.substringAfterLast("/", cleanUrl).substringBefore("?")
        val contentDisposition = connection.getHeaderField("Content-Disposition")

        realFileName = when {
            !urlPathSegment.isBlank() && urlPathSegment.contains(".") -> {
                URLDecoder.decode(urlPathSegment, "UTF-8")
            }
            contentDisposition != null && contentDisposition.contains("filename=") -> {
                contentDisposition.substringAfter("filename=").substringBefore(";").replace("\"", "")
            }
            else -> {
                val fileExtension = if (cleanUrl.contains(".")) {
                    cleanUrl.substringAfterLast(".", "")
                        .substringBefore("?")
                        .let { if (2 <= it.length && it.length < 5) it else "smc" }
                } else {
                    "smc"
                }
                "$fileName.$fileExtension"
            }
        }

        // Usa apenas o nome do arquivo, sem diretórios, para não escrever fora do cache
        val outputFile = File(context.cacheDir, File(realFileName).name)
        val fileOutputStream = FileOutputStream(outputFile)

        val dataBuffer = ByteArray(4096)
        var bytesRead: Int
        var totalBytes: Long = 0
        // contentLength is -1 when the server sends no length, and that selects the indeterminate
        // progress branch.
        val contentLength = connection.contentLength

        while (inputStream.read(dataBuffer).also { bytesRead = it } != -1) {
            // Interrompe o download/extração de imediato se a Activity não for mais válida
            if (activity.isFinishing || activity.isDestroyed) {
                fileOutputStream.close()
                inputStream.close()
                return
            }

            fileOutputStream.write(dataBuffer, 0, bytesRead)
            totalBytes += bytesRead.toLong()

            // An update fires when the running total lands within 4096 bytes past a multiple of
            // 262144. With full 4096-byte reads that is every 64th chunk, e.g. at 262144 bytes.
            if (totalBytes % 262144 < 4096) {
                val currentMb = totalBytes / (1024 * 1024)

                if (contentLength > 0) {
                    val totalMb = contentLength / (1024 * 1024)
                    // Example: 5242880 of 10485760 bytes gives 50 percent, currentMb 5 and totalMb
                    // 10. The megabyte values are truncated.
                    val percentage = (totalBytes * 100 / contentLength).toInt()

                    activity.runOnUiThread(
                        DownloadProgressUpdater(
                            activity,
                            progressBar,
                            percentage,
                            progressText,
                            currentMb,
                            totalMb
                        )
                    )
                } else {
                    activity.runOnUiThread(
                        IndeterminateProgressUpdater(
                            activity,
                            progressBar,
                            progressText,
                            currentMb
                        )
                    )
                }
            }
        }

        fileOutputStream.flush()
        fileOutputStream.close()
        inputStream.close()

        val fileSize = outputFile.length()
        // Anything under 50000 bytes is rejected, and run reports it.
        if (fileSize < 50000) {
            throw Exception("Arquivo inválido (muito pequeno): $fileSize bytes.")
        }

        // The holder starts at the downloaded file and switches to the extracted file if a ZIP is
        // unpacked.
        val rom = Ref.ObjectRef<File>()
        rom.element = outputFile

        val raf = RandomAccessFile(outputFile, "r")
        val header = ByteArray(4)
        raf.read(header)
        raf.close()

        // Only the first four bytes are compared, against the ZIP local file header signature; the
        // name and extension play no part.
        if (header[0].toInt() == 0x50 &&
            header[1].toInt() == 0x4B &&
            header[2].toInt() == 3 &&
            header[3].toInt() == 4
        ) {

            // For the arcade, mame and fbneo cores the ZIP itself is passed on.
            if (core == "arcade" || core == "mame" || core == "fbneo") {
                Log.i("ROM_DOWNLOAD", "Arquivo ZIP detectado, mas o núcleo é Arcade ($core). Mantendo o ZIP intacto.")
            } else {
                Log.i("ROM_DOWNLOAD", "Detectado arquivo ZIP! Iniciando extração no Android...")
                activity.runOnUiThread(
                    ExtractingProgressUpdater(
                        activity,
                        progressBar,
                        progressText,
                        3
                    )
                )

                // Default target used if no entry is written. Each chosen entry replaces it with a
                // name that carries that entry's extension.
                var extractedZipFile: File = File(context.cacheDir, "${fileName}_extracted")
                val zipInputStream = ZipInputStream(FileInputStream(outputFile))
                var zipEntry: ZipEntry?
                var maxEntrySize: Long = 0
                var foundValidFile = false

                while (zipInputStream.nextEntry.also { zipEntry = it } != null) {
                    // Interrompe a extração do ZIP se a Activity não for mais válida
                    if (activity.isFinishing || activity.isDestroyed) {
                        zipInputStream.close()
                        return
                    }

                    // The first non-directory entry is always extracted because maxEntrySize is
                    // still 0. After that, an entry is extracted only if its recorded size exceeds
                    // the largest so far. Entries that fail the test are skipped unread, and
                    // nextEntry moves past their data.
                    if (!zipEntry!!.isDirectory && (zipEntry!!.size > maxEntrySize || maxEntrySize == 0L)) {
                        maxEntrySize = zipEntry!!.size

                        val originalFileName = zipEntry!!.name
                        // A name without a dot gets smc, so an entry named ROM is written as
                        // ..._extracted.smc.
                        val entryExtension = originalFileName.substringAfterLast(".", "smc")
                        extractedZipFile = File(context.cacheDir, "${fileName}_extracted.$entryExtension")

                        val extractedOutputStream = FileOutputStream(extractedZipFile)
                        var extractRead: Int

                        // Reads the current entry into the shared download buffer until the stream
                        // signals that entry's end.
                        while (zipInputStream.read(dataBuffer).also { extractRead = it } > 0) {
                            // Interrompe a descompressão byte a byte se a Activity não for mais válida
                            if (activity.isFinishing || activity.isDestroyed) {
                                extractedOutputStream.close()
                                zipInputStream.close()
                                return
                            }
                            extractedOutputStream.write(dataBuffer, 0, extractRead)
                        }

                        extractedOutputStream.close()
                        foundValidFile = true
                    }
                }

                zipInputStream.closeEntry()
                zipInputStream.close()

                // This stays false only when the archive holds no non-directory entry.
                if (!foundValidFile) {
                    throw Exception("Nenhum arquivo válido encontrado dentro do ZIP.")
                }

                // The ROM passed on is the last entry the loop extracted.
                rom.element = extractedZipFile
                Log.i("ROM_DOWNLOAD", "Extração concluída. ROM pronta para o emulador.")
            }
        }

        // Verifica estado da UI novamente antes de invocar o Callback no Uithread final
        if (activity.isFinishing) return
        if (activity.isDestroyed) return

        // Logs rom.element, which is the extracted entry whenever a ZIP was unpacked.
        Log.i("ROM_DOWNLOAD", "Download finalizado. Tamanho: " + rom.element.length() + " bytes. Arquivo: " + rom.element.name)
        activity.runOnUiThread(
            FinishDownloadAction(
                activity,
                dialog,
                contextHolder,
                rom,
                core,
                0
            )
        )
    }
}
