package de.mirorix.api;

/**
 * Implemented by the tasks that run one API request and report its outcome as an IMessage.
 */
public interface ApiRequestTask
{
    interface IMessage
    {
        String getName();

        int getResourceIdentifier();
    }

    interface IMessageListener
    {
        void onMessageOccurred(IMessage message);
    }
}
