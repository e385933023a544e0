/*
 * Maps each processor's endpoint URL to one shared instance, built once per ProcessorCreator
 * constant, and routes raw response text to the matching parser.
 */
package com.bralerix.news.data.processor;

import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;

import java.util.HashMap;
import java.util.Map;

public class ProcessorRegistry {
    private Map<String, NewsProcessor> processors = new HashMap<>();

    public ProcessorRegistry() {
        ProcessorCreator[] creators = ProcessorCreator.values();
        for (ProcessorCreator creator : creators) {
            NewsProcessor processor = creator.createProcessor();
            processors.put(processor.getUrl(), processor);
        }
    }

    public ResultData<NewsList> parseByUrl(String url, String content) {
        NewsProcessor processor = processors.get(url);
        if (processor != null) {
            return processor.parse(content);
        }
        // An unregistered URL gives null, the same value a failed parse returns.
        return null;
    }
}
