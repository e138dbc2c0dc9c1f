package com.dorbetor;

/** Shared settings of the payment screens (IPayIHActivity.sharedConfig); none are set. */
public class PaymentConfig {
}
