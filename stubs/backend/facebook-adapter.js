// Stand-in auth adapter for the provider "facebook": it accepts the one stand-in Facebook account
// that the app's stand-in (stubs/java/com/parse/ParseFacebookUtils.java) signs in with.
const STAND_IN_ID = '1000000000000001';
const STAND_IN_TOKEN = 'stand-in-facebook-token';

function refused() {
  const error = new Error('Facebook auth is invalid for this user.');
  error.code = 101;
  return error;
}

module.exports = {
  validateAuthData(authData) {
    return authData.id === STAND_IN_ID && authData.access_token === STAND_IN_TOKEN
      ? Promise.resolve()
      : Promise.reject(refused());
  },
  validateAppId() {
    return Promise.resolve();
  },
};
