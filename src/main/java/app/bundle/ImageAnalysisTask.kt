/*
 * Runs one of two jobs picked by the constructor and stored in mode. Mode 0 takes a single frame
 * from an ImageAnalysis and wraps it with its tag, timestamp, rotation and matrix. It converts the
 * frame's media image into an ImageBitmapHolder, sends an input-image log record at most once
 * every 30 seconds, and submits the image to a VisionDetector, whose task gets success and failure
 * listeners. Mode 1 fetches a CameraProvider, builds a preview and a 1280x720 analysis use case,
 * attaches an analyzer built from the closed flag, detector, executor and state, and binds both to
 * the back camera. Both modes pass their arguments through the same seven untyped slots, which run
 * reads back by position.
 */
package app.bundle

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat as AndroidImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.os.SystemClock
import android.util.Size
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.credentials.playservices.b_2
import androidx.lifecycle.LifecycleOwner
import app.cache.LoggerCache
import app.chat.ui.TaskUtils
import app.config.AnalysisConfig
import app.config.ConfigBundle
import app.config.PreviewConfig
import app.config.TargetConfig
import app.detection.DetectionCallable
import app.detector.VisionDetector
import app.device.DeviceError
import app.errors.DetectorException
import app.executor.ChatSession
import app.executor.DetectionContinuation
import app.functions.UnaryFunction
import app.futures.CameraProviderFuture
import app.image.ImageBitmapHolder
import app.logging.DatabaseRunnable
import app.pairing.DeviceListHandler
import app.provider.CameraProvider
import app.report.InputImageInfoBuilder
import app.session.DeviceHandler
import app.session.MultiPipelineDeviceListHandler
import app.session.TaskHandler
import app.state.ResultState
import app.tasks.TaskExecutors
import app.ui.pairing.FirelogEventBuilder
import app.ui.pairing.FirelogLogger
import app.ui.pairing.FirelogLoggerHolder
import app.ui.pairing.ImageFormat
import app.ui.pairing.ImageSource
import app.ui.pairing.InputImageInfo
import app.ui.pairing.TimerKey
import app.view.CameraPreviewView
import com.google.android.gms.common.internal.p_2
import com.google.android.gms.common.internal.s_2
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Every constructor argument is kept as Any? in a slot, and run casts each slot back to the type
 * that fits the current mode, so a slot's meaning depends entirely on mode.
 */
class ImageAnalysisTask : Runnable {
    /**
     * Set to 0 by the frame constructor and 1 by the camera-binding constructor; run treats any
     * value other than 0 like 1.
     */
    @JvmField
    val mode: Int
    /**
     * The slots are not filled in argument order: mode 0 puts the matrix in fourth and the output
     * holder in third, while mode 1 puts the lifecycle owner in third and the preview view in
     * fourth, so changing an assignment means changing the matching cast in run.
     */
    @JvmField
    val primary: Any?
    @JvmField
    val second: Any?
    @JvmField
    val fourth: Any?
    @JvmField
    val third: Any?
    @JvmField
    val fifth: Any?
    @JvmField
    val sixth: Any?
    @JvmField
    val seventh: Any?

    constructor(
        analysis: ImageAnalysis?,
        holder: ImageProxyHolder?,
        matrix: Matrix?,
        outputHolder: ImageProxyHolder?,
        cropRect: Rect?,
        analyzer: SendBytesCoroutine?,
        completer: CallbackToFutureAdapter.Completer<Void>?,
    ) {
        // Mode 0 keeps the analysis use case, the source frame holder, an optional matrix, the
        // holder that is actually analyzed, the crop rect, the analyzer and the completer that
        // reports when the frame has been handed off.
        mode = 0
        primary = analysis
        second = holder
        fourth = matrix
        third = outputHolder
        fifth = cropRect
        sixth = analyzer
        seventh = completer
    }

    /**
     * Mode 1 keeps everything needed to bind the camera; the closed flag, analyzer executor and
     * state are not used directly but are passed into the analyzer built in run.
     */
    constructor(
        cameraProviderFuture: CameraProviderFuture?,
        cameraExecutor: ExecutorService?,
        lifecycleOwner: LifecycleOwner?,
        previewView: CameraPreviewView?,
        closed: AtomicBoolean?,
        analyzerExecutor: Executor?,
        state: ResultState?,
    ) {
        mode = 1
        primary = cameraProviderFuture
        second = cameraExecutor
        third = lifecycleOwner
        fourth = previewView
        fifth = closed
        sixth = analyzerExecutor
        seventh = state
    }

    // mode 0 analyzes one camera frame, any other mode binds the camera use cases
    override fun run() {
        when (mode) {
            0 -> {
                // Non-null casts throw when their slot holds null; only the matrix and the output
                // holder may be null here.
                val analysis = primary as ImageAnalysis
                val holder = second as ImageProxyHolder
                val matrix = fourth as Matrix?
                val outputHolder = third as ImageProxyHolder?
                val cropRect = fifth as Rect
                val analyzer = sixth as SendBytesCoroutine
                @Suppress("UNCHECKED_CAST")
                val completer = seventh as CallbackToFutureAdapter.Completer<Void>

                // A detached analysis skips all work and fails the completer with DeviceError
                // instead of completing it.
                if (analysis.attached) {
                    val tagBundle = holder.imageInfo.tagBundle
                    val timestamp = holder.imageInfo.timestamp
                    // When output rotation is enabled the recorded rotation is 0; otherwise the
                    // analysis's own rotation is used.
                    val imageRotation = if (analysis.outputRotationEnabled) {
                        0
                    } else {
                        analysis.rotation
                    }
                    val imageProxyInfo = BinaryAttachment(
                        tagBundle,
                        timestamp,
                        imageRotation,
                        matrix
                    )
                    // The wrapper is built around outputHolder rather than holder, and this
                    // wrapper is the object closed on the early-exit paths and after a successful
                    // detection.
                    val inputImageHolder = ImageWrapper(
                        outputHolder,
                        null,
                        imageProxyInfo
                    )
                    // The crop rect is clipped to the wrapper's bounds, for example (-10, -10,
                    // 100, 100) on a 640x480 frame becomes (0, 0, 100, 100); Rect.intersect leaves
                    // the rect unchanged when there is no overlap, so it is emptied explicitly.
                    if (!cropRect.isEmpty) {
                        val intersectedBufferSize = Rect(cropRect)
                        if (!intersectedBufferSize.intersect(
                                0, 0, inputImageHolder.width, inputImageHolder.height
                            )
                        ) {
                            intersectedBufferSize.setEmpty()
                        }
                        synchronized(inputImageHolder.lock) {
                        }
                    }

                    // These casts throw ClassCastException unless the analyzer's target is a b_2
                    // whose fields hold a flag, a detector, an executor and a state of the types
                    // below.
                    val bundle = analyzer.target as b_2
                    val closed = bundle.L as AtomicBoolean
                    val listener = bundle.M as VisionDetector
                    val executor = bundle.K as Executor
                    val irisMediaImageValidDirectionLoggerV2 = bundle.N as ResultState

                    // When the closed flag is set, the frame is closed without detection, but the
                    // completer is still completed below.
                    if (closed.get()) {
                        inputImageHolder.close()
                    } else {
                        val image = inputImageHolder.proxy.image
                        // A wrapper with no media image cannot be converted, so it is closed and
                        // skipped.
                        if (image == null) {
                            inputImageHolder.close()
                        } else {
                            val rotationDegrees = inputImageHolder.info.rotationDegrees

                            // The elapsed time measured from here covers image conversion and the
                            // logger lookup, because it is read only after the logger is obtained.
                            val start = SystemClock.elapsedRealtime()

                            ImageBitmapHolder.checkRotation(rotationDegrees)

                            s_2.b(
                                image.format == AndroidImageFormat.JPEG || image.format == AndroidImageFormat.YUV_420_888,
                                "Only JPEG and YUV_420_888 are supported now"
                            )

                            val planes = image.planes

                            val inputImage: ImageBitmapHolder
                            val dataSize: Int
                            // For JPEG, dataSize is the byte length of the single plane; the bytes
                            // are decoded to a Bitmap and rotated, so a 640x480 JPEG with rotation
                            // 90 becomes a 480x640 bitmap.
                            if (image.format == AndroidImageFormat.JPEG) {
                                dataSize = image.planes[0].buffer.limit()
                                s_2.b(
                                    image.format == AndroidImageFormat.JPEG,
                                    "Only JPEG is supported now"
                                )
                                val jpegPlanes = image.planes
                                if (jpegPlanes == null || jpegPlanes.size != 1) {
                                    throw IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane")
                                }
                                val buffer = jpegPlanes[0].buffer
                                // Rewinding moves the position to 0 so remaining equals the full
                                // encoded length and every byte is copied.
                                buffer.rewind()
                                val size = buffer.remaining()
                                val byteArray = ByteArray(size)
                                buffer.get(byteArray)
                                val formatImageBitmap =
                                    BitmapFactory.decodeByteArray(byteArray, 0, size)
                                val width = formatImageBitmap.width
                                val height = formatImageBitmap.height
                                val rotatedBitmap: Bitmap
                                rotatedBitmap = if (rotationDegrees == 0) {
                                    Bitmap.createBitmap(formatImageBitmap, 0, 0, width, height)
                                } else {
                                    val rotationMatrix = Matrix()
                                    rotationMatrix.postRotate(rotationDegrees.toFloat())
                                    Bitmap.createBitmap(
                                        formatImageBitmap, 0, 0, width, height, rotationMatrix, true
                                    )
                                }
                                inputImage = ImageBitmapHolder(rotatedBitmap)
                            } else {
                                // The YUV planes are rewound so the holder reads each buffer from
                                // its start.
                                for (plane in planes) {
                                    plane.buffer?.rewind()
                                }

                                val width = image.width
                                val height = image.height

                                inputImage = ImageBitmapHolder(image, width, height, rotationDegrees)
                                // Counts the full Y plane plus half that size again for chroma: a
                                // plane-0 limit of 921600 (1280x720 with no row padding) gives
                                // 1382400.
                                dataSize = image.planes[0].buffer.limit() * 3 / 2
                            }

                            // Format and size come from the media image, not from the rotated
                            // bitmap, so a rotated JPEG is logged with its unrotated width and
                            // height.
                            val logImageBuilderFormat = image.format
                            val logImageBuilderHeight = image.height
                            val logImageBuilderWidth = image.width

                            val logger = synchronized(FirelogLoggerHolder::class.java) {
                                // both required properties are always set here
                                val setProperties = (1 or 2).toByte()
                                if (setProperties.toInt() != 3) {
                                    val missingProperties = StringBuilder()
                                    if ((1 and setProperties.toInt()) == 0) {
                                        missingProperties.append(" enableFirelog")
                                    }
                                    if ((setProperties.toInt() and 2) == 0) {
                                        missingProperties.append(" firelogEventType")
                                    }
                                    throw IllegalStateException(
                                        "Missing required properties:" + missingProperties.toString()
                                    )
                                }
                                // A fresh builder serves as the cache key on every call; the
                                // two-entry LoggerCache is created on first use, and the nested
                                // lock on the same class monitor is reentrant.
                                val builder = FirelogEventBuilder()
                                synchronized(FirelogLoggerHolder::class.java) {
                                    if (FirelogLoggerHolder.cache == null) {
                                        FirelogLoggerHolder.cache = LoggerCache(2)
                                    }
                                    FirelogLoggerHolder.cache.get(builder) as FirelogLogger
                                }
                            }

                            val elapsedTime = SystemClock.elapsedRealtime() - start
                            val ifAppLog = TimerKey.INPUT_IMAGE_CONSTRUCTION
                            val currentTimeMillis = SystemClock.elapsedRealtime()
                            val timestampsMap = logger.timers

                            // logs the input image details at most every 30 seconds
                            if (timestampsMap[ifAppLog] == null
                                || currentTimeMillis - (timestampsMap[ifAppLog] as Long) > TimeUnit.SECONDS.toMillis(30L)
                            ) {
                                // The timer is updated before the record is built; if the last log
                                // was at 10000 ms, a frame at 39000 ms is skipped (29000 is not
                                // over 30000) and one at 40001 ms is logged.
                                timestampsMap[ifAppLog] = currentTimeMillis
                                val inputImageBuilder = InputImageInfoBuilder()
                                // Only -1 and the four listed YUV formats have their own values,
                                // so a JPEG frame is logged as UNKNOWN_FORMAT.
                                inputImageBuilder.format =
                                    when (logImageBuilderFormat) {
                                        -1 -> ImageFormat.BITMAP
                                        AndroidImageFormat.YUV_420_888 -> ImageFormat.YUV_420_888
                                        AndroidImageFormat.YV12 -> ImageFormat.YV12
                                        AndroidImageFormat.NV16 -> ImageFormat.NV16
                                        AndroidImageFormat.NV21 -> ImageFormat.NV21
                                        else -> ImageFormat.UNKNOWN_FORMAT
                                    }
                                inputImageBuilder.source =
                                    ImageSource.ANDROID_MEDIA_IMAGE
                                // ANDing with MAX_VALUE clears the sign bit, so a negative value
                                // such as -1 is recorded as 2147483647 instead of as a negative
                                // number.
                                inputImageBuilder.dataSize = dataSize and Int.MAX_VALUE
                                inputImageBuilder.imageHeight =
                                    logImageBuilderHeight and Int.MAX_VALUE
                                inputImageBuilder.imageWidth =
                                    logImageBuilderWidth and Int.MAX_VALUE
                                inputImageBuilder.elapsed = elapsedTime and Long.MAX_VALUE
                                inputImageBuilder.rotation = Int.MAX_VALUE and rotationDegrees
                                val imageInfo = InputImageInfo(inputImageBuilder)
                                // The image info becomes the model of a DeviceHandler created with
                                // 17, which is wrapped in a UnaryFunction as the record to write.
                                val irisSdkLog = DeviceHandler(17)
                                irisSdkLog.model = imageInfo
                                val log = UnaryFunction(irisSdkLog)
                                // If the logger's token task has succeeded, its String result is
                                // used; otherwise the result of p_2.c.a on the logger's context is
                                // used.
                                val tokenTask = logger.token
                                val token =
                                    if (tokenTask.isSuccessful) {
                                        tokenTask.result as String
                                    } else {
                                        p_2.c.a(logger.context)
                                    }
                                // The write runs on ChatSession.INSTANCE, so logging does not
                                // delay detection on this thread.
                                ChatSession.INSTANCE.execute(DatabaseRunnable(logger, log, token))
                            }

                            // Holding the detector's lock makes the closed check and the
                            // submission one step relative to other code that locks the detector:
                            // a closed detector fails with code 14, and an image under 32 pixels
                            // on either side fails with code 3, so 16x720 is rejected while
                            // 1280x720 is processed.
                            val task = synchronized(listener) {
                                if (listener.closed.get()) {
                                    TaskUtils.forException(
                                        DetectorException("This detector is already closed!", 14)
                                    )
                                } else if (inputImage.width >= 32 && inputImage.height >= 32) {
                                    listener.processor.process(
                                        listener.input,
                                        DetectionCallable(listener, inputImage),
                                        listener.handler.primary as TaskHandler
                                    )
                                } else {
                                    TaskUtils.forException(
                                        DetectorException("InputImage width and height should be at least 32!", 3)
                                    )
                                }
                            }
                            // For JPEG these are the rotated bitmap's dimensions, which are handed
                            // to the continuation with the detector.
                            val width = inputImage.width
                            val height = inputImage.height
                            val resultTask = task.continueWith(
                                DetectionContinuation(listener, width, height)
                            )
                            // The result handler gets the same closed flag, executor and state
                            // that came from the analyzer's target, so results are routed through
                            // the same objects that gate this frame.
                            val writeResult = DeviceListHandler(
                                closed,
                                executor,
                                irisMediaImageValidDirectionLoggerV2,
                            )
                            val callback = SendBytesCoroutine(
                                writeResult,
                                17,
                            )
                            // Success runs on TaskExecutors.DEFAULT with code 17 and then closes
                            // the frame holder, while failure uses the default listener executor
                            // and receives the frame holder with code 18.
                            resultTask.addOnSuccessListener(TaskExecutors.DEFAULT, callback)
                            resultTask.addOnSuccessListener(TaskExecutors.DEFAULT) {
                                inputImageHolder.close()
                            }
                            resultTask.addOnFailureListener(
                                SendBytesCoroutine(
                                    inputImageHolder,
                                    18,
                                )
                            )
                        }
                    }

                    // The completer is completed as soon as the listeners are registered, before
                    // detection finishes, and also on the closed and missing-image paths.
                    completer.set(null)
                } else {
                    // The completer fails when the analysis is not attached.
                    completer.setException(DeviceError("ImageAnalysis is detached"))
                }
            }

            else -> {
                // Only the preview view is cast as non-null; the executor, lifecycle owner, flag,
                // analyzer executor and state may be null here and are passed on unchanged.
                val deviceManagerFutureKtx = primary as CameraProviderFuture
                val cameraExecutorV2 = second as ExecutorService?
                val imageAnalysisFragmentV2 = third as LifecycleOwner?
                val faceBoundsOverlay = fourth as CameraPreviewView
                val outputTargetFlag = fifth as AtomicBoolean?
                val analyzerExecutorVal = sixth as Executor?
                val fragmentState = seventh as ResultState?
                try {
                    val deviceManager = deviceManagerFutureKtx.get() as CameraProvider
                    // All use cases are unbound before the new preview and analysis are built and
                    // bound.
                    deviceManager.unbindAll()

                    val previewBuilder = PreviewBuilder()
                    // The builder's config is copied into a ConfigBundle and validated before the
                    // Preview is constructed from it.
                    val previewConfig = PreviewConfig(ConfigBundle.from(previewBuilder.config))
                    TargetConfig.validate(previewConfig)
                    val preview = Preview(previewConfig)
                    // The surface provider executor is set before the target, so the preview
                    // view's surface provider is registered with it.
                    preview.surfaceProviderExecutor = Preview.DEFAULT_SURFACE_PROVIDER_EXECUTOR
                    preview.setTarget(faceBoundsOverlay.surfaceProvider)

                    // The analysis asks for a 1280x720 target resolution with strategy 0, and the
                    // options are copied into a bundle and validated before the use case is
                    // created.
                    val analysisOptions = AnalysisBuilder(0).config
                    val size = Size(1280, 720)
                    analysisOptions.put(TargetConfig.TARGET_RESOLUTION, size)
                    analysisOptions.put(AnalysisConfig.STRATEGY, 0)
                    val analysisBundle = ConfigBundle.from(analysisOptions)
                    val analysisConfig = AnalysisConfig(analysisBundle)
                    TargetConfig.validate(analysisConfig)
                    val analysis = AnalysisUseCase(analysisConfig)

                    // Each run creates a new detector, which the analyzer receives together with
                    // the closed flag, analyzer executor and state.
                    val detector = MultiPipelineDeviceListHandler.create()
                    analysis.attach(
                        cameraExecutorV2,
                        b_2(
                            outputTargetFlag,
                            detector,
                            analyzerExecutorVal,
                            fragmentState,
                        ),
                    )

                    val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

                    // Binding ties both use cases to the given lifecycle owner on the back camera.
                    deviceManager.bind(
                        imageAnalysisFragmentV2,
                        cameraSelector,
                        preview,
                        analysis,
                    )
                } catch (e: Exception) {
                    // Any exception is only printed, so run returns normally, and a failure after
                    // unbindAll leaves no use cases bound.
                    e.printStackTrace()
                }
            }
        }
    }
}
