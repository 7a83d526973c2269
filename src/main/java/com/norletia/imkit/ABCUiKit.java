package com.norletia.imkit;

import com.norletia.chat.plug.provider.ABCGroupNotifyProvider;
import com.norletia.chat.plug.provider.ABCImageProvider;
import com.norletia.chat.plug.provider.ABCTextProvider;
import com.norletia.chat.plug.provider.QuestionMessageProvider;
import com.norletia.im.core.im.ABCIMClient;
import com.norletia.im.core.message.content.ABCMessageContent;
import com.norletia.imkit.commons.ABCProvider;
import com.norletia.imkit.model.ABCUIMessage;
import com.norletia.imkit.plug.provider.AudioMessageProvider;
import com.norletia.imkit.plug.provider.EventMessageProvider;
import com.norletia.imkit.plug.provider.IMessageProvider;
import com.norletia.imkit.plug.provider.RecallMessageProvider;
import com.norletia.imkit.plug.provider.UndefinedMessageProvider;
import com.norletia.imkit.plug.provider.VideoMessageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide entry of the chat UI kit. It holds the view config that maps each message of the
 * chat list to the provider that draws it.
 */
public class ABCUiKit {

    private final ViewConfig viewConfig = new ViewConfig();

    /**
     * The kit's providers and the app's chat providers. No other code registers providers (the
     * build-time ImRegister that ABCIMClient looks for is absent), so they are listed here.
     */
    private ABCUiKit() {
        viewConfig.registerProvider(EventMessageProvider.class);
        viewConfig.registerProvider(RecallMessageProvider.class);
        viewConfig.registerProvider(AudioMessageProvider.class);
        viewConfig.registerProvider(VideoMessageProvider.class);
        viewConfig.registerProvider(ABCTextProvider.class);
        viewConfig.registerProvider(ABCImageProvider.class);
        viewConfig.registerProvider(QuestionMessageProvider.class);
        viewConfig.registerProvider(ABCGroupNotifyProvider.class);
    }

    static class InstanceHolder {
        static final ABCUiKit INSTANCE = new ABCUiKit();
    }

    public static ABCUiKit getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ViewConfig getViewConfig() {
        return viewConfig;
    }

    /**
     * Maps messages to view types and view types to providers. Each provider class has two view
     * types, one per side: type = 2 * index + 1 for messages sent by the current user and
     * 2 * index for received ones. Index 0 is the provider of content nobody draws.
     */
    public static class ViewConfig {
        private final List<Class<? extends IMessageProvider>> providers = new ArrayList<Class<? extends IMessageProvider>>();
        private final List<Class<? extends ABCMessageContent>> contents = new ArrayList<Class<? extends ABCMessageContent>>();

        ViewConfig() {
            providers.add(UndefinedMessageProvider.class);
            contents.add(null);
        }

        /**
         * Registers a provider for the content class its ABCProvider annotation names, replacing
         * an earlier provider of that class. Classes without the annotation are ignored.
         */
        public synchronized void registerProvider(Class<? extends IMessageProvider> providerClass) {
            ABCProvider annotation = providerClass.getAnnotation(ABCProvider.class);
            if (annotation == null) {
                return;
            }
            int index = contents.indexOf(annotation.messageContent());
            if (index > 0) {
                providers.set(index, providerClass);
            } else {
                contents.add(annotation.messageContent());
                providers.add(providerClass);
            }
        }

        public synchronized int getItemViewType(ABCUIMessage message) {
            ABCMessageContent content = message.getMessage().getMessageContent();
            int index = 0;
            if (content != null) {
                index = contents.indexOf(content.getClass());
                if (index < 0) {
                    // A subclass of a registered content class uses that class's provider.
                    index = 0;
                    for (int i = 1; i < contents.size(); i++) {
                        if (contents.get(i).isInstance(content)) {
                            index = i;
                            break;
                        }
                    }
                }
            }
            String sender = message.getMessage().getSender();
            boolean isSend = sender != null && sender.equals(ABCIMClient.getInstance().getCurUid());
            return index * 2 + (isSend ? 1 : 0);
        }

        /**
         * A new provider for the view type; each row holds its own provider with its views.
         */
        public synchronized IMessageProvider getMessageProvider(int viewType) {
            int index = viewType < 0 || viewType / 2 >= providers.size() ? 0 : viewType / 2;
            try {
                return providers.get(index).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                return new UndefinedMessageProvider();
            }
        }

        /**
         * 1 for the view types of messages sent by the current user, 0 for received ones.
         */
        public int getTypeConfig(int viewType) {
            return viewType < 0 ? 0 : viewType % 2;
        }
    }
}
