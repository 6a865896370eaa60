package com.synetec.libplugins.plugin.utils;

import com.synetec.coreutils.dataflash.DataFlashException;
import com.synetec.coreutils.dataflash.DataFlashReaderBuilder;
import com.synetec.coreutils.dataflash.events.AttitudeDataFlashMessage;
import com.synetec.coreutils.dataflash.events.CamMessage;
import com.synetec.coreutils.dataflash.events.DataFlashMessage;
import com.synetec.coreutils.dataflash.events.MipMessage;
import com.synetec.coreutils.dataflash.events.StorageMessage;
import com.synetec.coreutils.dataflash.events.VelocityDataFlashMessage;
import com.synetec.datastructs.Attitude;
import com.synetec.datastructs.Velocity;
import com.synetec.libplugins.protocol.message.response.MissionPicturesListMessage.PictureDescriptor;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.annotations.Nullable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that encodes the rules to extract semantic information from a dataflash log given as a
 * file or an input stream.
 */
public class DataFlashReader {
    public static final String DATA_FLASH_FILE_NAME = "dataflash.log";
    private static final Logger logger = LoggerFactory.getLogger(DataFlashReader.class);
    private IdentifierFunction identityFunction = IdentityStringFunction.INSTANCE;
    private IdentifierFunction identifierFunction = ValidatingStringFilter.INSTANCE;
    private InputStream inputStream;
    private Scheduler scheduler = Schedulers.io();
    private File file;

    public DataFlashReader(InputStream inputSource) {
        this.inputStream = inputSource;
    }

    public DataFlashReader(File file) {
        this.file = file;
    }

    /**
     * Encapsulate the strategy how to get an input stream either from a previously acquired
     * InputStream object or by getting it from a File object.
     *
     * @return null if file or stream cannot be retrieved
     */
    @Nullable
    private InputStream openStream() {
        // A file takes precedence over a stream when both are set; with neither set this returns
        // null.
        InputStream stream = null;
        try {
            if (file != null) {
                stream = new FileInputStream(file);
            } else if (inputStream != null) {
                stream = inputStream;
            }
            return stream;
        } catch (FileNotFoundException e) {
            // A missing file is reported and results in null, so callers see an empty or zero
            // result rather than an exception.
            e.printStackTrace();
        }
        return null;
    }

    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * Sets the function whose results are compared to order the picture descriptors.
     * Default is {@link IdentityStringFunction#INSTANCE}.
     *
     * @param identityFunction The mapping implementation.
     */
    public void setIdentityFunction(IdentifierFunction identityFunction) {
        this.identityFunction = identityFunction;
    }

    public Single<List<PictureDescriptor>> readPictureDescriptors() throws DataFlashException {

        // Velocity, attitude and camera streams below all come from this single read of the
        // records.
        final Flowable<DataFlashMessage> messages = readRecords();

        // Combine Cam messages with Velocity and Attitude messages into picture descriptors.
        final Flowable<Velocity> velocity = messages
                .compose(filterByType(VelocityDataFlashMessage.class)).map(VelocityDataFlashMessage::getVelocity);
        final Flowable<Attitude> attitude = messages
                .compose(filterByType(AttitudeDataFlashMessage.class)).map(AttitudeDataFlashMessage::getAttitude);

        // The zip pairs the n-th camera message with the n-th velocity and n-th attitude, so these
        // are matched by order, not by timestamp. Camera messages without an image id are dropped
        // before pairing, and descriptors with a repeated identifier are kept only once.
        return Flowable.zip(
                messages
                        .compose(filterByType(CamMessage.class))
                        .filter(cm -> cm.getImageId().length() > 0),
                velocity,
                attitude, this::createDescriptor)
                .distinct(PictureDescriptor::getIdentifier)
                .toList().map(this::sortByIdentifier);
    }

    public double readRejectionRadius() {
        InputStream inputStream = openStream();
        if (inputStream == null) {
            // A zero result also stands for an unreadable source or a missing MIP record.
            return 0;
        }
        DataFlashReaderBuilder readerBuilder = new DataFlashReaderBuilder();
        try (com.synetec.coreutils.dataflash.DataFlashReader reader = readerBuilder.build(inputStream)) {
            // The first MIP record's rejection radius is used; with none, NoSuchElementException
            // is caught below.
            return reader.readEventsOfType(MipMessage.class)
                    .map(MipMessage::getRejectionRadius).blockingFirst();
        } catch (IOException e) {
            logger.error("Cannot read dataflash.log", e);
        }catch (NoSuchElementException e){
            logger.error("MIP field not present in dataflash.log");
        }
        return 0;
    }

    public void setIdentifierFunction(IdentifierFunction function) {
        this.identifierFunction = function;
    }

    public Flowable<DataFlashMessage> readRecords() {
        DataFlashReaderBuilder readerBuilder = new DataFlashReaderBuilder();
        final InputStream inputStream = openStream();
        if (inputStream == null) {
            // With no readable source the stream completes empty.
            return Flowable.empty();
        }
        final com.synetec.coreutils.dataflash.DataFlashReader dataFlashReader = readerBuilder.build(inputStream);

        // The reader is closed when the events stream terminates, and the shared result lets
        // several subscribers use one read without reopening the source.
        return dataFlashReader.readEvents().subscribeOn(scheduler).doFinally(dataFlashReader::close).replay()
                .autoConnect();
    }

    public Maybe<Integer> availableStorageDelta() {
        final Flowable<DataFlashMessage> messages = readRecords();
        // The first available storage value minus the last one, in MB; for example 5000 then 4200
        // gives 800. With no storage messages the result is empty.
        return messages.compose(filterByType(StorageMessage.class))
                .map(msg -> msg.getStorage().getAvailableStorageMB())
                .firstElement()
                .zipWith(
                        messages.compose(filterByType(StorageMessage.class))
                                .map(msg -> msg.getStorage().getAvailableStorageMB())
                                .lastElement(),
                        (lastMsg, msg) -> lastMsg - msg);
    }

    /**
     * The identity mapping is type-safe, thanks to the filter on the exact class before it.
     *
     * @param <T> The type tobe filternd
     */
    @SuppressWarnings("unchecked")
    protected static <T extends DataFlashMessage> FlowableTransformer<DataFlashMessage, T> filterByType(final Class<T> type) {

        // Matching the exact class excludes subclasses, which keeps the cast in the identity
        // mapping valid.
        return upstream -> upstream
                .filter(m -> m.getClass() == type)
                // Also mapping to the identity fullfills Java type system
                .map(DataFlashIdentityFunction.INSTANCE);
    }

    private PictureDescriptor createDescriptor(CamMessage cm, Velocity v, Attitude a) {
        // The identifier function decides the descriptor's identifier, while the raw image id is
        // kept as well.
        String id = identifierFunction.identify(cm.getImageId());
        return new PictureDescriptor(
                id,
                cm.getImageId(),
                Long.parseLong(cm.getTimestamp()) / 1000,
                cm.getPosition(),
                cm.getAttitude(),
                a,
                v);
    }

    private List<PictureDescriptor> sortByIdentifier(
            List<PictureDescriptor> unsortedDescriptors) {
        // The list is copied so the input list stays unsorted.
        List<PictureDescriptor> sortedDescriptors = new ArrayList<>(unsortedDescriptors);
        Collections.sort(sortedDescriptors, this::compareByIdentifier);
        return sortedDescriptors;
    }

    private int compareByIdentifier(PictureDescriptor l, PictureDescriptor r) {
        // Equal identifiers compare as 0 without calling the identity function.
        if (l.getIdentifier().equals(r.getIdentifier())) {
            return 0;
        }
        // Ordering uses the natural String order of the mapped identifiers, so "img10" sorts
        // before "img9".
        return identityFunction.identify(l.getIdentifier())
                .compareTo(identityFunction.identify(r.getIdentifier()));
    }

    /**
     * Maps an image id to another string.
     * It is set with {@link #setIdentityFunction(IdentifierFunction)} or
     * {@link #setIdentifierFunction(IdentifierFunction)}.
     */
    public interface IdentifierFunction {
        /**
         * Implementations are called on every image id, so they must accept any id string.
         */
        String identify(String id);
    }

    /**
     * Identity function.
     * <p>
     * {@link DataFlashReader#identityValue(String)} has a similar purpose.
     *
     * @param value The id to pass through
     * @return The unchanged value
     */
    static String identityString(final String value) {
        return value;
    }

    /**
     * Identity function.
     * <p>
     * {@link DataFlashReader#identityString(String)} has a similar purpose.
     *
     * @param value The id to pass through
     * @return The unchanged value
     */
    static String identityValue(final String value) {
        return value;
    }
}
