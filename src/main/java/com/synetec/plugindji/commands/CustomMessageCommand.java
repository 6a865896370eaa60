/*
 * Turns a JSON payload into a custom message and dispatches it by type. Only SET_SIMULATOR has an
 * executor, which runs a SimulatorAction against the product; every other type is logged.
 */
package com.synetec.plugindji.commands;

import com.synetec.libplugins.plugin.command.chain.BaseCommand;
import com.synetec.plugindji.simulator.SimulatorAction;
import com.synetec.plugindji.messages.CustomMessageDJI;
import com.synetec.plugindji.messages.CustomMessageSerializer;
import com.synetec.plugindji.messages.SimulatorMessage;

import dji.sdk.base.BaseProduct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomMessageCommand extends BaseCommand {
    private static final Logger logger = LoggerFactory.getLogger(CustomMessageCommand.class);

    private final String      payloadJson;
    private final BaseProduct product;

    public CustomMessageCommand(String payloadJson, BaseProduct product) {
        this.payloadJson = payloadJson;
        this.product = product;
    }

    @Override
    public void execute() {
        // The payload is parsed on each execute rather than in the constructor.
        final CustomMessageDJI msg = CustomMessageSerializer.fromJson(payloadJson);
        switch (msg.getType()) {
            case SET_SIMULATOR :
                // This cast relies on the serializer returning a SimulatorMessage whenever the
                // type is SET_SIMULATOR.
                final SimulatorMessage simMsg = (SimulatorMessage) msg;
                final SimulatorAction action = new SimulatorAction(product, simMsg);
                action.execute();
                break;
            default :
                // An unmatched type is logged with its full payload and otherwise ignored; no
                // response is sent back.
                logger.warn("Couldn't find custom executor for message payload: " + payloadJson);
                break;
        }
    }

}
