package com.bralerix.news.data.processor;

/**
 * Lists the processor classes and builds one by reflection; ProcessorRegistry calls values() and
 * createProcessor on each constant to fill its URL map.
 */
public enum ProcessorCreator {
    FORYOU_PROCESSOR(ForYouProcessor.class),
    ZH_FORYOU_PROCESSOR(ZhForYouProcessor.class),
    TOPNEWS_PROCESSOR(TopNewsProcessor.class),
    FUNNY_PROCESSOR(FunnyProcessor.class),
    VIDEOS_PROCESSOR(VideosProcessor.class),
    TRENDS_PROCESSOR(TrendsProcessor.class);

    private Class mCreator;
    ProcessorCreator(Class creator) {
        mCreator = creator;
    }

    public <T extends NewsProcessor> T createProcessor() {
        T instance = null;
        try {
            // Needs a public no-argument constructor; any reflection failure becomes
            // IllegalArgumentException, and the cast to T is unchecked.
            instance = (T) mCreator.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Illegal processor");
        }
        return instance;
    }
}
